/*
 * Shows a web page in the activity's PBDWebView, built from intent extras, and exposes a
 * JavaScript bridge named sdkCtrl that lets the page open external browser pages or close the
 * view. When a requestData map is supplied, its url entry becomes the base and the remaining
 * entries become an encoded query string. Unless redirectFlag is "0", that URL is wrapped in a
 * signed login redirect carrying the login account, a timestamp and an MD5 token. Bridge methods
 * post their work to a static Handler and build their forward URLs the same way from WebViewUtils
 * parameter maps. On destroy, the webType extra decides which dismiss callback fires.
 */
package com.qualevel.gm99.crop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.qualevel.gm99.crop.utils.WebViewUtils.WebType;
import com.qualevel.gm99.crop.widget.PBDWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

	public static final String WEBTYPE = "webType";
	/**
	 * Shared by all instances; bridge calls arrive on a WebView background thread, so their work
	 * is posted through this handler.
	 */
	private static Handler mHandler = new Handler() {
	};
	PBDWebView viewContent = null;

	private String requestURL = null;
	private WebType mWebType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("WebViewActivity", "------------onCreate--------------");
		super.onCreate(savedInstanceState);

		setContentView(ResourceMan.getLayoutId(this,"sdk_activity_webview"));
		// Read once here and checked again in onDestroy to pick the dismiss callback.
		mWebType = WebType.toWebType(getIntent().getStringExtra(WEBTYPE));
		viewContent = (PBDWebView) findViewById(ResourceMan.getResourceId(this,
				"webview_content"));
		SerializableMap serializableParams = (SerializableMap) getIntent()
				.getExtras().getSerializable("requestData");
		// Without a requestData map the plain url extra is loaded as is, and no JavaScript bridge
		// is installed.
		if (serializableParams == null) {
			String url = getIntent().getStringExtra("url");
			viewContent.loadUrl(url);
		} else {
			Map<String, String> params = serializableParams.getMap();
			// A null or empty map loads nothing but still gets the bridge below.
			if (params != null && !params.isEmpty()) {
				String url = params.get("url");
				if (TextUtils.isEmpty(url)) {
					finish();
					return;
				}
				StringBuffer urlSb = new StringBuffer();
				urlSb.append(url).append("?");
				// url and redirectFlag are removed so they are not sent as query parameters.
				params.remove("url");
				String sessionRedirectFlag = params.get("redirectFlag");
				params.remove("redirectFlag");
				for (Map.Entry<String, String> keyValue : params.entrySet()) {
					urlSb.append(keyValue.getKey()).append("=")
							.append(Uri.encode(keyValue.getValue())).append("&");
				}
				// Drops the last character: the trailing '&', or the '?' when no parameters
				// remain, e.g. {url=a/b} gives "a/b" and {url=a/b, x=1} gives "a/b?x=1".
				urlSb.delete(urlSb.length() - 1, urlSb.length());
				
				requestURL = urlSb.toString();
				getUserSession(sessionRedirectFlag);
			}
			 viewContent.addJavascriptInterface(new WebViewJavaScriptInterface(
			 this), "sdkCtrl");
		}
	}

	class WebViewJavaScriptInterface {

		private Context context;

		public WebViewJavaScriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openFaqInBrowser() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("WebViewActivity", "openFaqInBrowser:---------");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Map<String, String> faqParams = WebViewUtils.getParamsMap(
							WebViewActivity.this, WebType.FAQ);
					// A null result means no URL could be built, so no activity is started.
					String sessionRequestURL = wrapperForwordRequestURL(faqParams);
					if(sessionRequestURL != null){
						Uri uri = Uri.parse(sessionRequestURL);
						intent.setData(uri);
						WebViewActivity.this.startActivity(intent);
					}
				}
			});
		
		}

		@JavascriptInterface
		public void openChatInBrowser(final String gameId, final String serverId) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// gameId and serverId are only logged; the CHAT parameters come from
					// WebViewUtils unchanged.
					Log.d("WebViewActivity", "openChatInBrowser---------"
							+ gameId + "-----" + serverId);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Map<String, String> requestChatParams = WebViewUtils.getParamsMap(
							WebViewActivity.this, WebType.CHAT);
					String sessionRequestURL = wrapperForwordRequestURL(requestChatParams);
					if(sessionRequestURL != null){
						Uri uri = Uri.parse(sessionRequestURL);
						intent.setData(uri);
						WebViewActivity.this.startActivity(intent);
					}
				}
			});

		}

		@JavascriptInterface
		public void openVIPChatInBrowser(final String gameId,
				final String serverId) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("WebViewActivity", "openVIPChatInBrowser---------"
							+ gameId + "---------" + serverId);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Map<String, String> requestChatParams = WebViewUtils.getParamsMap(
							WebViewActivity.this, WebType.CHATVIP);
					// Unlike the plain chat call, the VIP call adds the page-supplied serverId to
					// the forwarded query.
					requestChatParams.put("serverId", serverId);
					String sessionRequestURL = wrapperForwordRequestURL(requestChatParams);
					if(sessionRequestURL != null){
						Uri uri = Uri.parse(sessionRequestURL);
						intent.setData(uri);
						WebViewActivity.this.startActivity(intent);
					}
				}
			});
		}

		@JavascriptInterface
		public void closeWebview() {
			// Runs directly on the bridge thread rather than through the handler.
			WebViewActivity.this.finish();

		}

		@JavascriptInterface
		public void openBrowserWithURL(final String url) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("WebViewActivity", "openBrowserWithURL---------"
							+ url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing component and selector leaves the system to resolve the URL against
					// browsable activities.
					intent.setComponent(null);
					intent.setSelector(null);
					// A null url starts nothing.
					if (url != null) {
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						WebViewActivity.this.startActivity(intent);
					}
				}
			});
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("WebViewActivity", "get Configuration:" + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("WebViewActivity", "get requestURL:" + requestURL);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("WebViewActivity", "get WebViewActivity:---------------onStop");
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy; destroy must not be followed by further
		// use of viewContent.
		if (viewContent != null) {
			viewContent.removeAllViews();
			viewContent.destroy();
		}
		super.onDestroy();
		Log.d("WebViewActivity", "get WebViewActivity:---------------onDestroy");
		// Only CENTER, FAQ and ANNOUNCEMENT notify a dismiss callback; any other or null type
		// notifies nothing.
		if (mWebType == WebType.CENTER) {
			CallbackInstance.getInstance().getUserCenterCallback()
				.onViewDismiss();
		} else if (mWebType == WebType.FAQ) {
			CallbackInstance.getInstance().getFaqCallback().onViewDismiss();

		} else if (mWebType == WebType.ANNOUNCEMENT) {
			CallbackInstance.getInstance().getAnnouncementCallback()
					.onViewDismiss();
		}
	}

	private void getUserSession(String flag) {
		// Any flag other than "0", including null when the map had no redirectFlag, gets the
		// signed session redirect.
		if (!"0".equals(flag)) {
			viewContent.loadUrl(this.wrapperSessionRequestURL(requestURL));
		} else {
			viewContent.loadUrl(requestURL);
		}
		Log.d("WebViewActivity", "loadUrl:" + requestURL);
	}
	
	private String wrapperSessionRequestURL(String forwordURL){
		StringBuffer  sessionRedirectURL = new StringBuffer();
		// Signed direct-login URL that forwards to the given URL with time and token appended
		String loginName = UserInformation.getInstance().getLOGIN_ACCOUNT();
		String time = CommonUtils.getSystemTimeMillis();
		String scretKey = AtlasGameSDK.reflectValueSDKConfigValue("PASSPORTKEY");
		// Token is the MD5 of account + time + key; for account u, time t and key k the hash input
		// is "utk". The key itself never enters the URL.
		String token = CommonUtils.getMd5EncryptionStr(loginName + time
				+ scretKey);
		Map<String, String> userInfo = new HashMap<String, String>();
		// The account is URI-encoded here, but the token was computed over the raw account.
		userInfo.put("loginName", Uri.encode(UserInformation.getInstance()
				.getLOGIN_ACCOUNT()));
		userInfo.put("token", token);
		userInfo.put("timeStamp", time);
		String encodeRequestURL ;
		try {
			String version = "1";
			// version is "0" below API 21 and "1" otherwise; it travels inside the forward URL.
			if (Build.VERSION.SDK_INT < 21) {
				version = "0";
			}
			// The forward URL already holds '?', so extras join with '&', e.g.
			// "a/b?x=1&mtimestamp=t&mtoken=h&version=1"; the whole string is then percent-encoded
			// into one forward value.
			encodeRequestURL = URLEncoder.encode(forwordURL + "&mtimestamp="
					+ time + "&mtoken=" + token + "&version=" + version,
					"UTF-8");
		} catch (Exception e) {
			Log.d("getUserSession", "URLEncoder.encode[ERROR]:" + requestURL);
			// Callers receive null; the bridge methods then start nothing.
			return null;
		}
		userInfo.put("forward", encodeRequestURL);
		sessionRedirectURL.append("https://passport.portal.example/login/dirLogin").append("?");
		// Values are appended as they stand: loginName and forward were encoded above, while token
		// and timeStamp are added unencoded.
		for (Map.Entry<String, String> keyValue : userInfo
				.entrySet()) {
			sessionRedirectURL.append(keyValue.getKey())
					.append("=")
					.append(keyValue.getValue())
					.append("&");
		}
		// Removes the trailing '&'; four entries are always present, so one always exists.
		sessionRedirectURL.delete(sessionRedirectURL.length() - 1,
				sessionRedirectURL.length());

		Log.d("getUserSession", "loadUrl:" + forwordURL);
		return sessionRedirectURL.toString();
	}

	/**
	 * Used by the bridge: builds url?k=v&... from the map, removing url from it, then signs it,
	 * with no redirectFlag check, so bridge links are always wrapped.
	 */
	private String wrapperForwordRequestURL(Map<String, String> params) {
		String result = null;
		if (params != null && !params.isEmpty()) {
			String url = params.get("url");
			// A missing url closes the activity as well as returning null.
			if (TextUtils.isEmpty(url)) {
				finish();
				return result;
			}
			StringBuffer urlSb = new StringBuffer();
			urlSb.append(url).append("?");
			params.remove("url");
			for (Map.Entry<String, String> keyValue : params.entrySet()) {
				urlSb.append(keyValue.getKey()).append("=")
						.append(Uri.encode(keyValue.getValue())).append("&");
			}
			urlSb.delete(urlSb.length() - 1, urlSb.length());
			String forwardURL = urlSb.toString();
			result = wrapperSessionRequestURL(forwardURL);
		}
		return result;
	}
	

}
