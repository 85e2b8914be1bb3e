package cn.garmevio.frameworks.loadingPage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state of a page that is still being fetched: a spinner while loading, or a failure line
 * that retries when tapped.
 */
public class StatusTips extends LinearLayout
{
	public interface OnRetryListener
	{
		void onRetry();
	}

	private ProgressBar progress;
	private TextView text;
	private OnRetryListener retryListener;
	private boolean failed = false;

	public StatusTips(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		progress = new ProgressBar(context);
		addView(progress);
		text = new TextView(context);
		text.setTextColor(0xffffffff);
		addView(text);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(failed && retryListener != null)
				{
					retryListener.onRetry();
				}
			}
		});
	}

	public void setOnRetryListener(OnRetryListener listener)
	{
		retryListener = listener;
	}

	public void showLoading()
	{
		failed = false;
		progress.setVisibility(VISIBLE);
		text.setText("加载中…");
	}

	public void showFailure()
	{
		failed = true;
		progress.setVisibility(GONE);
		text.setText("加载失败，点击重试");
	}
}
