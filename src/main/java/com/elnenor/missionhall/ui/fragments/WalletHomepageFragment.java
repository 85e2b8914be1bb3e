/*
 * Drives the wallet home screen shown inside WalletActivity. It inflates one cached layout; on the
 * first activity creation it binds views, starts two signed JSON POSTs (agreement parameters and
 * two advertisement banners), and wires click handlers. The responses fill fields (banner links
 * and descriptions, agreementUrl) that the click handlers read later, so a click before a response
 * arrives passes null values. Each click posts a tracking event on the EventBus, then either swaps
 * a child fragment into fl_fragment_container, opens an activity or shows a bottom sheet. A
 * Handler chains delayed messages to fade in three layouts one after another.
 */
package com.elnenor.missionhall.ui.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.missioninfo.jsonbean.PostJsonOfRule;
import com.elnenor.missionhall.model.missioninfo.responsebean.RuleBean;
import com.elnenor.missionhall.model.wallet.postBean.AdvertiseBean;
import com.elnenor.missionhall.model.wallet.walletadvertise.Advertise;
import com.elnenor.missionhall.ui.activities.AdvertiseActivity;
import com.elnenor.missionhall.ui.activities.AgreementActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.views.WalletBottomSheetDialog;
import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WalletHomepageFragment extends HallBaseFragment
{

	private RelativeLayout rightLayout;
	private RemainingFragment remainingFragment;
	private ImageView backButton;
	private RelativeLayout leftLayout;
	private AccountFragment accountFragment;
	private RoundedImageView advertiseFirstImage;
	private RoundedImageView advertiseSecondImage;
	private RelativeLayout secondRevealLayout;
	private LinearLayout firstRevealLayout;
	private RelativeLayout thirdRevealLayout;
	private ImageView remainingIcon;
	private TextView remainingText;
	private ImageView withdrawAccountIcon;
	private TextView withdrawAccountText;

	/**
	 * The four banner fields are filled only by a banner response: index 0 feeds the first image's
	 * click, index 1 the second's.
	 */
	private String firstBannerLink;
	private String secondBannerLink;
	private String firstBannerDesc;
	private String secondBannerDesc;
	private String appName;
	private String walletParam;
	/**
	 * Sent as paramType in requestAgreementUrl; ruleSign and ruleJson keep the signature and body
	 * of the last such request.
	 */
	private String ruleType = "AGREEMENT";
	private String ruleSign;
	private String ruleJson;
	/**
	 * Set from the response entry whose paramKey is "url" and handed to AgreementActivity by the
	 * help option; stays null until that request succeeds.
	 */
	private String agreementUrl;
	private ImageView moreButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// contentView outlives view destruction, so returning to this fragment reuses the same
		// inflated tree instead of inflating again.
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.fragment_homepage, container, false);
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// isFirstCreate limits view binding, listener setup and both network requests to one run
		// per fragment instance. Views are bound first, because initData and bindListeners use
		// them.
		if (isFirstCreate)
		{
			isFirstCreate = false;
			initViews();
			initData();
			bindListeners();

		}

	}

	/**
	 * 控件的绑定
	 */
	@Override
	protected void initViews()
	{
		moreButton = (ImageView) contentView.findViewById(R.id.ib_more);
		withdrawAccountIcon = (ImageView) contentView.findViewById(R.id.walletHomepage_iv_withdraw_account);
		remainingIcon = (ImageView) contentView.findViewById(R.id.walletHomepage_iv_remaining);
		remainingText = (TextView) contentView.findViewById(R.id.walletHomepage_tv_remaining);
		withdrawAccountText = (TextView) contentView.findViewById(R.id.walletHomepage_tv_withdraw_account);
		backButton = (ImageView) contentView.findViewById(R.id.ib_back);
		leftLayout = (RelativeLayout) contentView.findViewById(R.id.wallet_rl_left);
		rightLayout = (RelativeLayout) contentView.findViewById(R.id.wallet_rl_right);
		advertiseFirstImage = (RoundedImageView) contentView.findViewById(R.id.advertise_fir);
		advertiseSecondImage = (RoundedImageView) contentView.findViewById(R.id.advertise_two);
		// Starting the agreement request here puts it under the same isFirstCreate guard as view
		// binding.
		requestAgreementUrl();


		LinearLayout rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
	}

	/**
	 * 数据的处理
	 */
	@Override
	protected void initData()
	{
		// Both casts require the host to be WalletActivity; any other host throws
		// ClassCastException.
		appName = ((WalletActivity) getActivity()).getAppName();
		walletParam = ((WalletActivity) getActivity()).getWalletParam();
		getAdvertiseBanner(appName);

	}

	private void getAdvertiseBanner(String appName)
	{

		// The same timestamp string goes into the signed map and the bean, so the signature covers
		// exactly the appName and timestamp that are sent.
		String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new HashMap<>();
		map.put("appName", appName);
		map.put(HttpConstant.timestampKey, timestamp);
		String sign = UrlEncryption.sign(map);
		AdvertiseBean bean = new AdvertiseBean(appName, sign,timestamp);

		String json = JSON.toJSONString(bean);
		Logger.d("fuck", "getAdvertiseBanner: " + json);
		try
		{
			OkHttpManager.getInstance().postJson(HttpConstant.bannerUrl, json, new OkHttpUICallback.ResultCallback<Advertise>()
			{
				@Override
				public void onSuccess(Advertise response)
				{
					// Two fixed image views need at least two entries; extra entries are ignored.
					// The getContext check skips the update once the fragment is detached.
					if (response != null && response.getData().size() >= 2 && getContext() != null)
					{
						String url_first = response.getData().get(0).getBannerPic();
						String url_second = response.getData().get(1).getBannerPic();
						Picasso.with(getContext()).load(url_first).into(advertiseFirstImage);
						Picasso.with(getContext()).load(url_second).into(advertiseSecondImage);
						firstBannerLink = response.getData().get(0).getBannerLink();
						secondBannerLink = response.getData().get(1).getBannerLink();

						firstBannerDesc = response.getData().get(0).getBannerDesc();
						secondBannerDesc = response.getData().get(1).getBannerDesc();
					}
				}

				// Failures are dropped: the images stay unloaded and the banner links stay null.
				@Override
				public void onError(Call call, IOException e)
				{
				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void fadeIn(View view)
	{
		// Fades the view's alpha from 0 to 1 over 300 ms; the listener also writes each animated
		// value to the view.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		objectAnimator.setDuration(300);
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				view.setAlpha((Float) valueAnimator.getAnimatedValue());
			}
		});
		objectAnimator.start();
	}

	/**
	 * 点击事件
	 */
	@Override
	protected void bindListeners()
	{

		leftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//任务埋点---点击------绑定提现账号流程----添加支付宝账号
				EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----添加支付宝账号","1201181"));


				// Created lazily, so every tap reuses one RemainingFragment instance for the life
				// of this fragment.
				if (remainingFragment == null)
				{
					remainingFragment = new RemainingFragment();
				}
				replaceFragment(R.id.fl_fragment_container, remainingFragment, 6661, "RemainingFragmnt");

			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				//任务埋点----钱包首页----提现账号
				EventBus.getDefault().post(new MissionTojiEvent("钱包首页----提现账号","1201168"));


				if (accountFragment == null)
				{
					accountFragment = new AccountFragment();
				}
				replaceFragment(R.id.fl_fragment_container, accountFragment, 6661, "AccountFragment");
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMoreDialog();
			}
		});
		advertiseFirstImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//任务埋点----钱包首页----广告1
				EventBus.getDefault().post(new MissionTojiEvent("钱包首页----广告1","1201169"));


				// Connectivity is checked at tap time; offline, a long toast is shown and no
				// activity opens.
				if (NetWorkUtils.isNetworkAvailable(getContext()))
				{
					Bundle bundle = new Bundle();
					bundle.putString("AdvertiseBanner", firstBannerLink);
					bundle.putString("BannerDesc", firstBannerDesc);
					openActivity(AdvertiseActivity.class, bundle);
				} else
				{
					Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_LONG).show();
				}

			}
		});
		advertiseSecondImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				//任务埋点----钱包首页----广告2
				EventBus.getDefault().post(new MissionTojiEvent("钱包首页----广告2","1201170"));


				if (NetWorkUtils.isNetworkAvailable(getContext()))
				{
					Bundle bundle = new Bundle();
					bundle.putString("AdvertiseBanner", secondBannerLink);
					bundle.putString("BannerDesc", secondBannerDesc);
					openActivity(AdvertiseActivity.class, bundle);
				} else
				{
					Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_LONG).show();
				}


			}
		});
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes the host activity first, then notifies it through onWalletClosed.
				getActivity().finish();
				((WalletActivity) getActivity()).onWalletClosed();
			}
		});
	}

	/**
	 * 更多按钮点击事件，弹出底部对话框
	 */
	private void showMoreDialog()
	{
		//任务埋点----钱包首页----更多

		EventBus.getDefault().post(new MissionTojiEvent("钱包首页----更多","1201171"));


		// The dialog is shown before its listener is set; each listener callback navigates and
		// then dismisses the dialog.
		WalletBottomSheetDialog dialog = new WalletBottomSheetDialog(getActivity(), R.layout.layout_popupwindow);
		dialog.show();
		dialog.setOnBottomSheetListener(new WalletBottomSheetDialog.OnBottomSheetListener()
		{
			@Override
			public void onBillListClick()
			{
				//任务埋点----钱包首页----更多----账单记录
				EventBus.getDefault().post(new MissionTojiEvent("钱包首页----更多----账单记录","1201172"));
				// Built fresh on each tap, unlike the cached remaining and account fragments.
				BillListFragment fragment = new BillListFragment();
				replaceFragment(R.id.fl_fragment_container, fragment, 6661, "BillListFragment");
				dialog.dismiss();
			}

			@Override
			public void onHelpClick()
			{
				//任务埋点----钱包首页----更多----帮助说明
				EventBus.getDefault().post(new MissionTojiEvent("钱包首页----更多----帮助说明","1201173"));

				Bundle bundle = new Bundle();
				// Passes null if the agreement request has not succeeded yet.
				bundle.putString(KeyConstant.agreementKey, agreementUrl);
				openActivity(AgreementActivity.class, bundle);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 获取协议的URL
	 */
	private void requestAgreementUrl()
	{
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("paramType", ruleType);
		String timestamp = String.valueOf(System.currentTimeMillis());
		hashMap.put(HttpConstant.timestampKey, timestamp);
		// Signs paramType plus the timestamp. The constructor receives a second, fresh clock
		// reading, and setTimestamp then replaces it with the signed value, so the body and its
		// signature agree.
		ruleSign = UrlEncryption.sign(hashMap);
		PostJsonOfRule jsonOfRule = new PostJsonOfRule(ruleType, ruleSign, String.valueOf(System.currentTimeMillis()));
		jsonOfRule.setTimestamp(timestamp);
		ruleJson = JSON.toJSONString(jsonOfRule);


		try
		{
			OkHttpManager.getInstance().postJson(HttpConstant.agreementUrl, ruleJson, new OkHttpUICallback.ResultCallback<RuleBean>()
			{
				@Override
				public void onSuccess(RuleBean response)
				{
					if (response.isSuccess())
					{
						// The loop does not stop at a match; if several entries have paramKey
						// "url", the last one wins.
						for (int i = 0; i < response.getData().size(); i++)
						{
							if (response.getData().get(i).getParamKey().equals("url"))
							{
								agreementUrl = response.getData().get(i).getMissionParamValue();
							}
						}

					}

				}

				// Errors are ignored, which leaves agreementUrl at its previous value.
				@Override
				public void onError(Call call, IOException e)
				{

				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages run on that thread.
	 */
	private Handler revealHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Message 1000 starts a cascade: each step puts a layout at alpha 0, makes it
				// visible, fades it in and queues the next step 100 ms later. The three fades
				// therefore start at 0, 100 and 200 ms after 1000 is handled.
				case 1000:
					firstRevealLayout.setAlpha(0);
					firstRevealLayout.setVisibility(View.VISIBLE);
					fadeIn(firstRevealLayout);
					Message message = Message.obtain();
					message.what = 1001;
					revealHandler.sendMessageDelayed(message, 100);

					break;

				case 1001:
					secondRevealLayout.setAlpha(0);
					secondRevealLayout.setVisibility(View.VISIBLE);
					fadeIn(secondRevealLayout);
					Message message1 = Message.obtain();
					message1.what = 1002;
					revealHandler.sendMessageDelayed(message1, 100);

					break;

				// The last step queues no further message, so the cascade ends here.
				case 1002:
					thirdRevealLayout.setAlpha(0);
					thirdRevealLayout.setVisibility(View.VISIBLE);
					fadeIn(thirdRevealLayout);
					break;
			}
		}
	};

}
