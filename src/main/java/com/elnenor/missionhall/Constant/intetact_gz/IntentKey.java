package com.elnenor.missionhall.Constant.intetact_gz;

/**
 * <pre>
 *     desc : 通过Intent传递参数的key值
 * </pre>
 */
public interface IntentKey {
}
