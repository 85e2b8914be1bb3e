/*
 * Two-input filter that blends with the normalblend.fsh fragment shader.
 */
package cn.garmevio.pgles;

import android.content.Context;

public class PFNormalBlendFilter extends PFTwoInputFilter {
    public PFNormalBlendFilter(Context context) {
        super(context, "normalblend.fsh");
    }
}
