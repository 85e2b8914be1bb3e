/*
 * Inflates a layout resource with no parent, returning null for any resource id of zero or less.
 */
package com.elnenor.missionhall.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class InflateViewUtil
{
    public static View inflateView(Context context, int layout)
    {
        return layout > 0 ? LayoutInflater.from(context).inflate(layout, null) : null;
    }
}
