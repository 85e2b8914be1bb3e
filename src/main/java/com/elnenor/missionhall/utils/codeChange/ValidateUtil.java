package com.elnenor.missionhall.utils.codeChange;

import java.util.regex.Pattern;

/**
 * Checks text while it is typed: a verification code is digits only, an amount is digits with at
 * most two decimals.
 */
public class ValidateUtil {

    private static final Pattern CODE = Pattern.compile("\\d*");
    private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

    public static boolean isValidCode(String input) {
        return input != null && CODE.matcher(input).matches();
    }

    public static boolean isValidAmount(String input) {
        return input != null && AMOUNT.matcher(input).matches();
    }
}
