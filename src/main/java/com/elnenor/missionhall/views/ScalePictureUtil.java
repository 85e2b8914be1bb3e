/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.elnenor.missionhall.views;

public class ScalePictureUtil {
}
