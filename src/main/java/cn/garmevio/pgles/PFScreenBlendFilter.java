/*
 * Two-input filter that blends with the screenblend.fsh fragment shader.
 */
package cn.garmevio.pgles;

import android.content.Context;

public class PFScreenBlendFilter extends PFTwoInputFilter {
    public PFScreenBlendFilter(Context context) {
        super(context, "screenblend.fsh");
    }
}
