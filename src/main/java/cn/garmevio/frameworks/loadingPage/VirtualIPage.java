package cn.garmevio.frameworks.loadingPage;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.frameworks.BaseIPage;
import cn.garmevio.frameworks.module.ModuleLoader;
import cn.garmevio.frameworks.module.PageLoader;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;

import java.util.ArrayList;

/**
 * 此类采用（延迟加载）设计模式来缓存Page页面。
 */
public class VirtualIPage extends BaseIPage
{
	private StatusTips statusTips;
	private IPage page;


	private ArrayList<Pair<String, Object[]>> pendingCalls = new ArrayList<>();

	private int pid = -1;


	public VirtualIPage(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		//初始化StatusTips
		setBackgroundColor(getResources().getColor(R.color.bgColor_alert_button_press));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(getContext());
		addView(statusTips, rl);
		statusTips.showLoading();
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener()
		{
			@Override
			public void onRetry()
			{
				loadPage();
			}
		});
	}

	/**
	 * @param pid 模块的ID
	 */
	public void setPid(int pid)
	{
		this.pid = pid;
		loadPage();
	}


	/**
	 * 先展示加载状态，下载相应的Jar包，下载成功后，加载相应的Page页面。
	 */
	private void loadPage()
	{
		statusTips.showLoading();

		if (pid != -1)
		{
			PageLoader.getInstance(getContext()).downloadModule(pid, getContext(), new ModuleLoader.OnDownloadListener()
			{
				@Override
				public void onResult(boolean result)
				{
					if (result)
					{
						setPage(PageLoader.getPage(pid, getContext()));
					}
					else
					{
						setPage(null);
					}
				}
			});
		}
	}

	private void setPage(IPage page)
	{
		this.page = page;

		if (this.page != null)
		{
			removeAllViews();

			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
			addView((View) this.page, rl);

			for (int i = 0; i < pendingCalls.size(); i++)
			{
				final Pair<String, Object[]> pair = pendingCalls.get(i);

				((BaseIPage) this.page).invoke(pair.first, pair.second);
			}

			pendingCalls.clear();
		}
		else
		{
			//需要展示失败界面
			statusTips.showFailure();
		}
	}


	@Override
	public Object invoke(String name, Object... args)
	{
		Object value = null;

		if (page != null)
		{
			value = ((BaseIPage) page).invoke(name, args);
		}
		else
		{
			pendingCalls.add(new Pair<>(name, args));
		}

		return value;
	}
}
