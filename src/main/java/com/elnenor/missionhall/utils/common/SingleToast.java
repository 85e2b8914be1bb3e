/*
 * Reuses one static Toast, so each new message replaces the text of the shown toast instead of
 * queueing another one.
 */
package com.elnenor.missionhall.utils.common;

import android.content.Context;
import android.widget.Toast;

public class SingleToast {

    private static Toast toast;

    public static void show(Context context, String message){
        if (toast == null){
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }else {
            toast.setText(message);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }
}
