package cn.garmevio.pageIntroduce;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.config.ConfigIni;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.versionUp.VersionUpIntroducePage;

/**
 * The template list's "how to use" page: the tutorial list, over a shot of the screen it opens
 * from.
 */
public class IntroducePage extends VersionUpIntroducePage
{
	public IntroducePage(Context context)
	{
		super(context, "prod".equals(ConfigIni.buildEnv) ? "http://wap.vendor.example/jane/prod/public/index.php?r=Tutorial/list" : "http://test.vendor.example/beauty/app/wap/jane/beta/public/index.php?r=Tutorial/list",
				context instanceof Activity ? ScreenCutUtils.captureScreen((Activity) context) : null);
	}
}
