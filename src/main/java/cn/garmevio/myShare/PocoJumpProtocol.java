/*
 * Turns the app's custom-scheme links into in-app actions: a statistics event, template lists, a
 * main-page position, the cloud album, the user center, an in-app browser overlay or the system
 * browser, sometimes crediting points for an actionId. handleJumpUrl tests the link against known
 * prefixes in a fixed order, reads parameters through parseQueryParams or getParam, and returns
 * true once a prefix matched, even when nothing could be opened. Navigation goes through the
 * static MainActivity.instance, which must be set when a link is handled. The feedback link uses
 * buildFeedbackUrl and bundleToQuery to assemble device details into a query.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.browser.BrowserPage;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * Description：用于外部链接跳转处理
 */
public class PocoJumpProtocol {
	private Context context;

	public PocoJumpProtocol(Context context) {
		this.context = context;
	}

	/**
	 * jane://action_ad_index/?position=2 首页
	 * jane://action_model/?index=1&templateId=809 模板一级界面
	 * jane://action_model/?index=1&templateId=0 模板二级界面
	 * jane://action_userCenter/ 个人中心
	 * jane://action_externalWeb/?actionId=001&openURL=... 外部网站
	 * jane://action_insideWeb/?actionId=002&openURL=... 内部网站
	 *
	 * @param url 跳转地址
	 * @return
	 */
	public boolean handleJumpUrl(String url) {
		Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the url -> " + url);

		if (url != null) {
			// Prefixes are found with contains, not at the start, and tested in this order, so the
			// first match wins.
			if (url.contains("jane://action_tj/?")) {//统计事件
				String eventId = parseQueryParams(url).get("id");
				TongJi.trackSimpleEvent(eventId);
				return true;
			} else if (url.contains("jane://action_model/?")) {//模板页面(一级、二级)
				// Both values default to 0 and lose their spaces before parsing; e.g. templateId
				// "80%209" decodes to "80 9" and parses as 809. One try covers both, so a bad
				// index also leaves templateId at 0.
				int index = 0;
				int templateId = 0;
				String indexStr = parseQueryParams(url).get("index");
				String templateIdStr = parseQueryParams(url).get("templateId");

				try {
					if (!TextUtils.isEmpty(indexStr)) {
						index = Integer.parseInt(indexStr.trim().replace(" ", ""));
					}
					if (!TextUtils.isEmpty(templateIdStr)) {
						templateId = Integer.parseInt(templateIdStr.trim().replace(" ", ""));
					}
				} catch (Exception e) {
				}

				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the model index -> " + index);
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the model templateId -> " + templateId);

				// A template opens only for a positive id whose preview exists and is not hidden;
				// with id 0 the lookup result is ignored.
				TemplatePreview templatePreview = TemplatePreviewUtils.findPreviewByTrackingId(false, String.valueOf(templateId));
				//前台处理，模板ID不存在，则打开模板主界面；模板存在，打开选择界面
				if (templateId > 0 && templatePreview != null && !templatePreview.getIsHide()) {
					Log.d("PocoJumpProtocol", "templatePreview.isVetical() = " + templatePreview.isVetical());
					// Previews whose type is neither -1 nor -2 and that need a download open the
					// material list; the rest open the model list at index.
					if (templatePreview.getType() != -1 && templatePreview.getType() != -2 && templatePreview.getNeedDown()) {
						MainActivity.instance.clearPageHistory();
						MainActivity.instance.showMaterialList(templatePreview, templatePreview.getTheme(), 0, null, null, false, false);
					} else {
						MainActivity.instance.clearPageHistory();
						MainActivity.instance.showModelList(templatePreview, templatePreview.getTheme(), 0, null, false, index);
					}
				} else {
					// Fallback: history is cleared and the main model list opens at index. The
					// toast appears only when a positive id was asked for, so templateId 0 opens
					// the list silently.
					MainActivity.instance.clearPageHistory();
					MainActivity.instance.showModelListById(null, index, 0, null, false, 0);//打开主界面
					if (templateId > 0) {
						Toast.makeText(context, "抱歉，您当前的APP版本不存在该模板，先试试其他模板吧~", Toast.LENGTH_LONG).show();
					}
					MainActivity.instance.clearOverlayPages();
				}
				return true;
			} else if (url.contains("jane://action_ad_index/?")) {//banner
				int position;
				try {
					// getParam returns "" when position is missing, so parseInt throws and the
					// link is consumed without navigation.
					position = Integer.parseInt(getParam(url, "position").trim());
				} catch (NumberFormatException e) {
					return true;
				}
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the index ad position -> " + position);
				MainActivity.instance.showMainPageAt(position);
				MainActivity.instance.clearOverlayPages();
				return true;
			} else if (url.contains("jane://action_externalWeb/?")) {//外部网站
				LinkedHashMap<String, String> paramMap = parseQueryParams(url);
				String webUrl = paramMap.get("openURL");
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the external url -> " + (webUrl == null ? "null" : webUrl));

				String actionId = paramMap.get("actionId");
				if (actionId != null && !actionId.isEmpty()) {
					UserIntegralManager.getInstance(context).incomeByActionId(actionId);
				}
				openExternalBrowser(webUrl);
				return true;
			} else if (url.contains("jane://action_insideWeb/?")) {//内部网站
				LinkedHashMap<String, String> paramMap = parseQueryParams(url);
				String actionId = paramMap.get("actionId");
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));
				// Points are credited even when openURL is empty; the overlay opens only for a
				// non-empty URL.
				if (actionId != null && !actionId.isEmpty()) {
					UserIntegralManager.getInstance(context).incomeByActionId(actionId);
				}

				String webUrl = paramMap.get("openURL");
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the external url -> " + (webUrl == null ? "null" : webUrl));

				if (webUrl != null && !webUrl.isEmpty()) {
					Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the inside url -> " + webUrl);
					openInsideWeb(webUrl);
				}
				return true;
			} else if (url.contains("jane://action_cloudAlbum/")) {//云相册
				// Needs a bound phone: an empty stored phone or the text "null" consumes the link
				// without opening anything.
				if (Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone())) {
					return true;
				}
				Bitmap bmp = Utils.getScreenBitmap(context);// bg
				MainActivity.instance.showCloudAlbumMain(new BitmapDrawable(bmp));
				return true;
			} else if (url.contains("jane://action_userCenter/")) {//个人中心
				MainActivity.instance.showUserMaterialPage();
				return true;
			} else if (url.contains("jane://action_feedback/")) {//反馈
				String feedbackUrl = buildFeedbackUrl();
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the feedback url -> " + feedbackUrl);

				LinkedHashMap<String, String> paramMap = parseQueryParams(url);
				String actionId = paramMap == null ? null : paramMap.get("actionId");
				Log.d("PocoJumpProtocol", "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));
				if (actionId != null && !actionId.isEmpty()) {
					UserIntegralManager.getInstance(context).incomeByActionId(actionId);
				}
				openExternalBrowser(feedbackUrl);
				return true;
			}
		}
		return false;
	}

	/**
	 * 反馈URL
	 *
	 * @return Url内容
	 */
	private String buildFeedbackUrl() {
		// Query holds app name, version, OS, max heap in MB (268435456 bytes gives "256MB") and
		// phone type. Only phone_type is URL-encoded, and only with a country name: model "M1" and
		// "Spain" give "M1%2C+Spain"; otherwise the raw model is used. It is added after the base
		// query is built, so it is appended with its own "&".
		String memory = Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB";

		Bundle bundle = new Bundle();
		bundle.putString("appname", "poco_jane_android");
		bundle.putString("client_ver", Utils.getAppVersionName(context).trim());
		bundle.putString("os_ver", Build.VERSION.RELEASE);
		bundle.putString("memory", memory);
		String phoneType = Build.MODEL, in = "phone_type";
		PhoneTools phoneTools = new PhoneTools();
		String countryName = phoneTools.getCountryName(phoneTools.getCountryCode());
		if (TextUtils.isEmpty(countryName)) {
		} else {
			try {
				phoneType = URLEncoder.encode(Build.MODEL + ", " + countryName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String baseUrl = "http://feedback.example/app/feedback/index.php?" + bundleToQuery(bundle);
		bundle.putString(in, phoneType);
		StringBuffer sb = new StringBuffer(baseUrl);
		sb.append("&");
		sb.append(in + "=" + bundle.getString(in));
		return sb.toString();
	}

	/**
	 * Bundle转换成一串编码URL
	 *
	 * @param bundle
	 * @return queryValue
	 */
	private String bundleToQuery(Bundle bundle) {
		// Joins the entries as key=value with "&" between them and none in front, without
		// encoding; a null bundle gives an empty string.
		if (bundle == null) return "";
		StringBuilder stringBuilder = new StringBuilder();
		boolean flag = true;
		for (String key : bundle.keySet()) {
			if (flag) {
				flag = false;
			} else {
				stringBuilder.append("&");
			}
			stringBuilder.append(key + "=" + bundle.getString(key));
		}
		return stringBuilder.toString();
	}

	/**
	 * Takes the first "keyword=" anywhere in the url and returns the text up to the next "&" or
	 * the end, UTF-8 decoded; e.g. "?position=2&x=1" gives "2". A missing key or a bad escape
	 * gives "".
	 */
	private String getParam(String url, String keyword) {
		String keys = keyword + "=";
		if (url.contains(keys)) {
			try {
				int index = url.indexOf(keys);
				int endIndex = url.indexOf('&', index);
				if (endIndex < 0) endIndex = url.length();
				String paramStr = url.substring(index + keys.length(), endIndex);
				String decodeStr = URLDecoder.decode(paramStr, "utf-8");
				Log.d("PocoJumpProtocol", "getParam: the param -> " + decodeStr);
				return decodeStr;
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 解析获取url参数
	 *
	 * @param url
	 * @return 参数Map
	 */
	private LinkedHashMap<String, String> parseQueryParams(String url) {
		// Scans everything after the first '?', or the whole url when there is none. Returns null
		// when that text is empty or has no '=' after its first character.
		LinkedHashMap<String, String> params = null;
		int startIndex = url.indexOf('?');
		String m = url.substring(startIndex + 1, url.length());
		if (m != null && !m.equals("")) {
			if (m.indexOf("=") > 0) {
				params = new LinkedHashMap<String, String>();
				String key = null;
				String value = null;
				// Characters build the key until '='. '=' starts the value afresh, so "b=c=d"
				// stores d for b. '&' stores the decoded pair when the key is non-empty and a
				// value was begun, so "a=1&b=x%20y" gives a=1 and b="x y", and a pair without '='
				// is dropped.
				for (int i = 0; i < m.length(); i++) {
					char c = m.charAt(i);
					switch (c) {
						case '=':
							value = "";
							break;
						case '&':
							if (key != null && value != null && !key.equals("")) {
								try {
									params.put(key, URLDecoder.decode(value, "utf-8"));
								} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
									e1.printStackTrace();
								}
							}
							key = null;
							value = null;
							break;
						default:
							if (value != null) {
								if (value != null) value = value + c;
								else value = "" + c;
							} else if (key != null) {
								key = key + c;
							} else {
								key = "" + c;
							}
							break;
					}
				}
				// The last pair has no closing '&' and is stored here; unlike in the loop, a
				// decode failure stores the raw value instead of skipping the pair.
				if (key != null && value != null && !key.equals("")) {
					try {
						value = URLDecoder.decode(value, "utf-8");
					} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					params.put(key, value);
				}
			}
		}
		return params;
	}

	/**
	 * 打开外部浏览器
	 */
	private void openExternalBrowser(String url) {
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context; without a
		// browser only a toast is shown.
		if (Utils.hasBrowser(context)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {//没有安装浏览器
			Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
		}
	}

	private void openInsideWeb(String url) {
		openBrowserPage(url, false);
	}

	private void openBrowserPage(String url, boolean hideCloseButton) {
		BrowserPage browserPage = new BrowserPage(context);
		if (hideCloseButton) {
			browserPage.hideCloseBtn();
		}

		// A screenshot of the current Activity becomes the page background, so context must be an
		// Activity here.
		Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
		browserPage.setPageData(bmp, url);
		MainActivity.instance.showOverlayPage(browserPage);
	}
}
