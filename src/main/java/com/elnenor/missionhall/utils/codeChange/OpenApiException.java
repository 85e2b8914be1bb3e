/*
 * Checked exception declaring a private integer code and a fixed serial version.
 */
package com.elnenor.missionhall.utils.codeChange;

public class OpenApiException extends Exception {
    private static final long serialVersionUID = 3128610276011819281L;
    private int code;//异常代码
}
