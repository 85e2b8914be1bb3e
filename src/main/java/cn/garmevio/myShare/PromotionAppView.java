/*
 * Builds a fixed promotional banner: a white 10sp caption centred at the top, with a horizontal
 * row of five app icons centred under it, all inside one full-width inner container. The
 * constructor creates the whole tree once through initLayout, and nothing changes it afterwards.
 * The caption TextView is the only child kept in a field.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class PromotionAppView extends RelativeLayout{
	private Context context;
	private TextView tipText;

	public PromotionAppView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	private void initLayout() {
		// The inner container spans the parent's width and is pinned to the top. Its height is 162
		// passed through Utils.getRealPixel. Every other child goes inside this container, not
		// directly into this view.
		RelativeLayout.LayoutParams main = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(162));
		main.addRule(RelativeLayout.CENTER_HORIZONTAL);
		main.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout view = new RelativeLayout(context);
		addView(view,main);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipText = new TextView(context);
		view.addView(tipText, params);
		tipText.setText("星辰通行证账号可登录使用星辰科技旗下所有APP");
		tipText.setTextColor(0xffffffff);
		tipText.setTextSize(10);
		// Id 1000 is what the icon row's BELOW rule points at, so this id and that rule must stay
		// equal. RelativeLayout rules resolve among siblings, so the id only has to be unique
		// inside the container.
		tipText.setId(1000);
		
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params0.topMargin = Utils.getRealPixel(30);
		params0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params0.addRule(RelativeLayout.BELOW, 1000);
		LinearLayout icons = new LinearLayout(context);
		view.addView(icons, params0);
		icons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView line_one = new ImageView(context);
		icons.addView(line_one, lineParam);
		line_one.setImageResource(R.drawable.login_jp_app_icon);
		// Each icon after the first gets a fresh LayoutParams with a left margin of 24 passed
		// through Utils.getRealPixel. The first icon sits flush and the other four are spaced
		// evenly. Reusing the first params object would give the first icon the margin too.
		lineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineParam.leftMargin = Utils.getRealPixel(24);
		line_one = new ImageView(context);
		icons.addView(line_one, lineParam);
		line_one.setImageResource(R.drawable.login_jk_app_icon);
		lineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineParam.leftMargin = Utils.getRealPixel(24);
		line_one = new ImageView(context);
		icons.addView(line_one, lineParam);
		line_one.setImageResource(R.drawable.login_meiren_app_icon);
		lineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineParam.leftMargin = Utils.getRealPixel(24);
		line_one = new ImageView(context);
		icons.addView(line_one, lineParam);
		line_one.setImageResource(R.drawable.login_hc_app_icon);
		lineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineParam.leftMargin = Utils.getRealPixel(24);
		line_one = new ImageView(context);
		icons.addView(line_one, lineParam);
		line_one.setImageResource(R.drawable.login_poco_app_icon);
	}
}
