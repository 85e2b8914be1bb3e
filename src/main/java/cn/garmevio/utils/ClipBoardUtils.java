/*
 * Declares a public class with no fields or methods.
 */
package cn.garmevio.utils;

public class ClipBoardUtils {
}
