/*
 * Declares no constants or methods; implementing it adds nothing to a type.
 */
package com.elnenor.missionhall.Constant;

public interface FileNameConstant {
}
