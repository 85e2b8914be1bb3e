package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A dialog that covers the whole screen; its views are added to one FrameLayout.
 */
public class FullScreenDlg extends Dialog
{
	protected FrameLayout m_fr;

	public FullScreenDlg(Activity activity, int theme)
	{
		super(activity, theme);
		m_fr = new FrameLayout(activity);
		setContentView(m_fr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = getWindow();
		if(window != null)
		{
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void addView(View view, FrameLayout.LayoutParams params)
	{
		m_fr.addView(view, params);
	}
}
