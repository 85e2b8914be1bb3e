/*
 * Turns a double into money text, either with two decimals or rounded to a whole number.
 */
package com.elnenor.missionhall.utils;

import java.text.DecimalFormat;

public class MoneyUtils {

    public static String formatMoney(double money) {
        // "#.00" drops the zero before the point: 0.5 formats as ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(money);
    }

    public static String roundToString(double money) {
        long f = Math.round(money);
        return f + "";
    }

}
