package cn.garmevio.poloader.cst;

/**
 * 一些错误代码
 */
public interface PoloadError {
}
