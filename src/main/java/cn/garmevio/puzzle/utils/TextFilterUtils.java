/*
 * Maps text to one of two fixed strings when it contains every character of the matching set in
 * any position and order, otherwise returns it unchanged; null text throws.
 */
package cn.garmevio.puzzle.utils;

/**
 * 总过滤规则
 */

public class TextFilterUtils {
    public static String filterText(String text) {
        if(text.contains("第") && text.contains("6") && text.contains("回")){
            text = "\n\n\n\n第6回";
        }else if(text.contains("味") && text.contains("之") && text.contains("选")){
            text = "味之选";
        }

        return text;
    }
}
