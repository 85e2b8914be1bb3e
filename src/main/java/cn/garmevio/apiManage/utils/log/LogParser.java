/*
 * Turns a log message into indented JSON text for display. Empty input, or text that starts with
 * neither a brace nor a bracket, gets a fixed notice instead. Text that fails to parse gets the
 * parser's error message followed by the raw text.
 */
package cn.garmevio.apiManage.utils.log;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Log parser
 */
public class LogParser {
    /* Primitive types */
    private static final String primitiveTypeNames[] = {
        "int", "java.lang.String", "boolean", "char", "float", "double", "long", "short", "byte",
    };

    public static String formatJson(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "Empty/Null json content(This msg from PLog)!";
            return msg;
        }
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                // toString(4) indents each nesting level by four spaces.
                msg = jsonObject.toString(4);
                return msg;
            }
            if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                msg = jsonArray.toString(4);
                return msg;
            }
        } catch (JSONException e) {
            // The original text is kept after the error so the bad input stays visible in the log.
            msg = e.getMessage() + "\n" + msg;
            return msg;
        }
        // Reached for text such as " {}" with a leading space; the input itself is not included in
        // this notice.
        msg = "Log error(This msg from logger)!";
        return msg;
    }
}
