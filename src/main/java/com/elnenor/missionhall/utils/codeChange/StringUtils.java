package com.elnenor.missionhall.utils.codeChange;

/**
 * Declares an empty public class in codeChange with no members.
 */
public class StringUtils {
}
