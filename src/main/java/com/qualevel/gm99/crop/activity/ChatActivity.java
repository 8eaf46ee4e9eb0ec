/*
 * Shows a web page in a PBDWebView, built from the map passed in the "requestData" intent extra.
 * The "url" entry is the base address and every other entry becomes a query parameter. Unless
 * redirectFlag is "0", the page is opened through a login redirect that carries an MD5 token. The
 * page's JavaScript can close the activity or open external links through the "sdkCtrl" bridge.
 * Leaving the activity, by the confirm dialog or by destruction, calls the page's jsSdkCloseFun.
 */
package com.qualevel.gm99.crop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.widget.CustomDialog;
import com.qualevel.gm99.crop.widget.PBDWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * WEB TYPE 单独拉起WEB功能
 */
public class ChatActivity extends Activity {
	public static final String TAG = ChatActivity.class.getSimpleName();

	/**
	 * JavaScript bridge methods run off the UI thread, so they post their work through this
	 * handler before finishing or starting activities.
	 */
	private static Handler mHandler = new Handler() {

	};
	PBDWebView viewContent = null;
	private String requestURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "------------onCreate--------------");
		super.onCreate(savedInstanceState);

		setContentView(ResourceMan.getLayoutId(this, "sdk_activity_webview"));
		viewContent = (PBDWebView) findViewById(ResourceMan.getResourceId(this, "webview_content"));
		Bundle extraBundle = getIntent().getExtras();
		SerializableMap serializableParams = (SerializableMap) extraBundle.getSerializable("requestData");
		Map<String, String> params = serializableParams.getMap();
		// The do/while(false) lets break skip URL building. A null or empty map leaves requestURL
		// null and loads nothing, but the bridge is still added below.
		do {
			if ((params == null) || params.isEmpty())
				break;
			String url = params.get("url");
			if (TextUtils.isEmpty(url)) {
				finish();
				break;
			}

			StringBuffer urlSb = new StringBuffer();
			urlSb.append(url).append("?");

			// Removes the control keys so they are not sent as query parameters; this changes the
			// map taken from the extra.
			params.remove("url");
			String sessionRedirectFlag = params.get("redirectFlag");
			params.remove("redirectFlag");

			//组装WEB 参数到URL

			for (Map.Entry<String, String> keyValue : params.entrySet()) {
				// Only values are encoded; {a: "x y"} appends "a=x%20y&".
				urlSb.append(keyValue.getKey()).append("=").append(Uri.encode(keyValue.getValue()))
						.append("&");
			}

			//去除拼接时末尾多拼的一个
			urlSb.delete(urlSb.length() - 1, urlSb.length());
			// With no other entries, only the trailing "?" is dropped, so requestURL equals url.
			requestURL = urlSb.toString();
			//根据标志获取SESSION
			getUserSession(sessionRedirectFlag);
		} while (false);

		/**
		 * 添加客服关闭按钮响应事件绑定
		 */
		viewContent.addJavascriptInterface(new WebViewJavaScriptInterface(this), "sdkCtrl");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logged through hideToken, so the token added by getUserSession does not appear.
		Log.d(TAG, "get requestURL:" + hideToken(requestURL));
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "---------onDestroy-------------");
		super.onDestroy();
		/**
		 * 通知页面客服窗口已关闭
		 */
		closeOnlineService();
	}

	/**
	 * 日志输出时隐藏URL中的令牌
	 */
	private static String hideToken(String url) {
		// For example, "p?a=1&mtoken=abc&b=2" becomes "p?a=1&mtoken=***&b=2".
		return url == null ? null : url.replaceAll("mtoken=[^&]*", "mtoken=***");
	}

	private void getUserSession(String flag) {
		String encodeRequestURL = null;
		StringBuffer sessionRedirectURL = new StringBuffer();
		// Any flag other than "0", including null when the key was absent, takes the
		// login-redirect path.
		if (!"0".equals(flag)) {
			/**
			 * 组装账号信息请求URL方便WEB获取
			 */
			String loginName = UserInformation.getInstance().getLOGIN_ACCOUNT();
			String time = CommonUtils.getSystemTimeMillis();
			String scretKey = AtlasGameSDK.reflectValueSDKConfigValue("PASSPORTKEY");
			// The same time value is sent as timeStamp and mtimestamp, so the MD5 of name + time +
			// key can be recomputed.
			String token = CommonUtils.getMd5EncryptionStr(loginName + time + scretKey);
			HashMap<String, String> userInfo = new HashMap<>();
			userInfo.put("loginName", Uri.encode(UserInformation
					.getInstance().getLOGIN_ACCOUNT()));
			userInfo.put("token", token);
			userInfo.put("timeStamp", time);

			try {
				requestURL = requestURL + "&mtimestamp=" + time + "&mtoken=" + token;
				// Encodes the whole target so it travels as a single forward value. If encoding
				// throws, forward is null.
				encodeRequestURL = URLEncoder.encode(requestURL, "UTF-8");
			} catch (Exception e) {
				Log.d("getUserSession", "URLEncoder.encode[ERROR]:" + hideToken(requestURL));
			}

			userInfo.put("forward", encodeRequestURL);

			sessionRedirectURL.append("https://passport.game-portal.example/login/dirLogin").append("?");
			// HashMap order is unspecified, so the parameter order can vary. Only loginName has
			// been encoded here.
			for (Map.Entry<String, String> keyValue : userInfo.entrySet()) {
				sessionRedirectURL.append(keyValue.getKey()).append("=").append(keyValue.getValue())
						.append("&");
			}
			sessionRedirectURL.delete(sessionRedirectURL.length() - 1, sessionRedirectURL.length());
			viewContent.loadUrl(sessionRedirectURL.toString());
			Log.d(TAG, "loadUrl:" + "https://passport.game-portal.example/login/dirLogin");
			return;
		} else {
			// Flag "0" loads the target directly, with no token.
			viewContent.loadUrl(requestURL);
			Log.d(TAG, "getUserSession !=0---loadUrl:" + requestURL);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "get Configuration:" + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/***
	 * 弹框询问用户是否结束服务
	 */
	private void showChooseFinishDialog() {
		// Confirm notifies the page and finishes; cancel only closes the dialog.
		final CustomDialog mCustomDialog = new CustomDialog(this,
				ResourceMan.getStyleId(this, "MyDialog"));
		mCustomDialog.showDialog(ResourceMan.getLayoutId(this, "ujoy_charge_dialog"),
				new CustomDialog.ICustomDialog() {
					@Override
					public void showWindowDetail(Window window) {
						((TextView) window.findViewById(ResourceMan.getResourceId
								(ChatActivity.this, "title"))).setText("確定結束服務?");

						//确定按钮
						Button confirm = (Button) window.findViewById(ResourceMan
								.getResourceId(ChatActivity.this, "googleplay_recharge"));
						confirm.setText("確定");
						confirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mCustomDialog.dismissDialog();
								closeOnlineService();
								finish();
							}
						});

						//取消按钮
						Button cancel = (Button) window.findViewById(ResourceMan
								.getResourceId(ChatActivity.this, "third_payment_recharge"));
						cancel.setText("取消");
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mCustomDialog.dismissDialog();
							}
						});
					}

					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						mCustomDialog.dismissDialog();
						// Any key closes the dialog.
						return false;
					}
				});
	}

	/**
	 * 关闭客服窗口
	 */
	private void closeOnlineService() {
		Log.d(TAG, "closeOnlineService----333:" + "----------------------");
		// Also runs from onDestroy, so after confirm the page receives jsSdkCloseFun twice.
		if(viewContent != null){
			viewContent.loadUrl("javascript:jsSdkCloseFun()");
		}

	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "---------onBackPressed:----");
		// super is not called, so Back never closes the activity without the dialog.
		showChooseFinishDialog();
	}

	class WebViewJavaScriptInterface {
		private Context context;

		/**
		 * Instantiate the interface and set the context
		 */
		public WebViewJavaScriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Called from the page's JavaScript.
		 */
		@JavascriptInterface
		public void closeSDK() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeSDK:" + "----------------------");
					finish();
				}
			});
		}

		@JavascriptInterface
		public void openURL(String url) {
			// Hands the address to whichever app handles ACTION_VIEW for it, on the handler
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "openURL:" + "----" + url);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			});
		}
	}
}
