/*
 * Runs a login screen that offers account and password login, guest login, Facebook and Google
 * sign-in, registration through a dialog and a password-retrieval web page. onCreate inflates the
 * layout, wires the controls to this activity as their click and text listener, and then loads
 * saved accounts and sets up the Facebook wrapper; initLocalData must run second because it hides
 * the account-list button that initializeViewElement looks up. Each login path builds a
 * BusinessLoginCallBack that shares one lazily created progress dialog, then passes its
 * credentials and a UserType to BussinessCallsUtils.doLoginAction. Google results return through
 * onActivityResult under a fixed request code, and every other result there goes to the Facebook
 * callback manager.
 */
package com.qualevel.gm99.crop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.crop.facebook.FacebookWrapper;
import com.qualevel.gm99.crop.business.BusinessLoginCallBack;
import com.qualevel.gm99.crop.business.BussinessCallsUtils;
import com.qualevel.gm99.crop.business.RegisterCallBack;
import com.qualevel.gm99.crop.data.AccountListAdapter;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.qualevel.gm99.crop.widget.CustomProgressDialog;
import com.qualevel.gm99.crop.widget.RegisterDialog;
import com.qualevel.gm99.crop.widget.TipDialog;
import com.gc.materialdesign.widgets.SnackBar;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class SDKLoginActivity extends Activity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener,
		RegisterDialog.IRegisterDialogAction, RegisterCallBack.IRegisterCallback,
		FacebookWrapper.AuthCallback{
	public static final String TAG = SDKLoginActivity.class.getSimpleName();
	private FacebookWrapper facebookWrapper;
	private ImageView iv_sdk_logo;
	private EditText etAccount, etPassword;
	private Button btnLogin, btnOpenRegister;
	private ImageView ivClose, ivAccountList, ivQuestion, ivFB, ivDirect ,ivGoogle, ivRecord;
	private TextView tvRecordInfo;
	/**
	 * Mirrors the stored remember-password preference, which overwrites this default in
	 * initializeViewElement; while it is false the saved user name and password are kept empty.
	 */
	private boolean isRecord = true;// 记住密码
	// 显示账户
	private PopupWindow aListView;
	private boolean isShowAList = false;

	// 本地保存的账号密码
	private String[] accountInfo;
	private RegisterDialog registerDialog;
	/**
	 * Shared progress dialog, created by initLoadDialog; each login and register path calls that
	 * method first so the field is non-null before show or setDialog.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Counts taps on the logo; the sixth tap runs uploadADParams and resets the count, so taps 6,
	 * 12, 18 and so on trigger an upload.
	 */
	private int clickLogoTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, like every view id below, is resolved by name at runtime through ResourceMan
		// rather than through generated R constants.
		int layoutId = ResourceMan.getLayoutId(this, "sdk_activity_login");
		setContentView(layoutId);
		initializeViewElement();
		initLocalData();
	}


	@Override
	public void onClick(View v) {
		// Toggles remembering and saves the new state; turning it off also overwrites the stored
		// user name and password with empty strings.
		if (v.equals(ivRecord) || v.equals(tvRecordInfo)) {
			isRecord = isRecord ? false : true;
			ivRecord.setSelected(isRecord);
			ApplicationPrefUtils.setPREFIX_RECORD(this, isRecord);
			if (!isRecord) {
				ApplicationPrefUtils.setRememberUserData(this, "");
				ApplicationPrefUtils.setRememberPwdData(this, "");
			}
		} else if (v.equals(tvRecordInfo)) {
			isRecord = isRecord ? false : true;
			ivRecord.setSelected(isRecord);
			ApplicationPrefUtils.setPREFIX_RECORD(this, isRecord);
			if (!isRecord) {
				ApplicationPrefUtils.setRememberUserData(this, "");
				ApplicationPrefUtils.setRememberPwdData(this, "");
			}

		} else if (v.equals(btnLogin)) {
			normalLogin();
		} else if (v.equals(btnOpenRegister)) {
			showRegisterDialog();
		} else if (v.equals(ivFB)) {
			facebookLogin();
		} else if (v.equals(ivDirect)) {
			directLogin();
		} else if (v.equals(ivClose)) {
			finish();
		} else if (v.equals(ivAccountList)) {
			showAccountList();
		} else if (v.equals(ivQuestion)) {
			showFindPwdDialog();
		} else if (v.equals(ivGoogle)) {
			signInGoogleAccount();
		} else if (v.equals(iv_sdk_logo)) {
			clickLogoTime ++;
			if (clickLogoTime == 6) {
				uploadADParams();
				clickLogoTime = 0;
			}
		}
	}

	/**
	 * Reads every declared field of SDKConfig by reflection, turning each into a string (empty
	 * when the value is null) and storing it in a Bundle under a key taken from the string
	 * resource named PARAMS_ plus the field name, so a field foo uses the resource PARAMS_foo. An
	 * exception ends the loop early, but the Bundle gathered up to that point is still sent below.
	 */
	private void uploadADParams( ) {
		Field fields[] = SDKConfig.class.getDeclaredFields();
		int len = fields.length;
		Bundle requestBundle = new Bundle();
		try {
			for (int i = 0; i < len; i++) {
				Field field = fields[i];
				String fieldName = field.getName();
				String fieldValue = "";
				Object value = field.get(fieldName);
				if (value == null) {
					fieldValue = "";
				} else {
					fieldValue = field.get(field).toString();
				}
				Log.i(TAG, "uploadADParams fieldName=" + fieldName + " fieldValue="+fieldValue);
				String key = getString(ResourceMan.getStringId(this, "PARAMS_" + fieldName));
				Log.i(TAG, "uploadADParams key="+key);
				requestBundle.putString(key, fieldValue);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both result callbacks post their Toast through runOnUiThread, so the message is shown on
		// the UI thread whichever thread delivers the result.
		BussinessCallsUtils.uploadADParams(this, requestBundle, new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject paramObject) {
				Log.i(TAG, "uploadADParams success!");
				Log.i(TAG, "paramObject:"+paramObject.toString());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SDKLoginActivity.this,"参数上传成功!", Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void callbackError(final String errorMsg) {
				Log.i(TAG, "uploadADParams error:"+errorMsg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SDKLoginActivity.this,errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, so the Editable argument is ignored and both fields are
		// checked; the button dims to 30% opacity with the empty-style background while either one
		// is blank.
		if (TextUtils.isEmpty(etAccount.getText())
				|| TextUtils.isEmpty(etPassword.getText())) {
			btnLogin.setAlpha(0.3f);
			btnLogin.setBackgroundDrawable(getResources().getDrawable(
					ResourceMan.getDrawableId(this, "sdk_login_btn_empty")));
		} else {
			btnLogin.setAlpha(1.0f);
			btnLogin.setBackgroundDrawable(getResources().getDrawable(
					ResourceMan.getDrawableId(this, "login_btn_background")));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initializeViewElement() {
		iv_sdk_logo = (ImageView) findViewById(ResourceMan.getResourceId(this, "iv_sdk_logo"));
		etAccount = (EditText) findViewById(ResourceMan.getResourceId(this, "etAccount"));
		etPassword = (EditText) findViewById(ResourceMan.getResourceId(this, "etPassword"));
		btnLogin = (Button) findViewById(ResourceMan.getResourceId(this, "btnLogin"));
		btnOpenRegister = (Button) findViewById(ResourceMan.getResourceId(this, "btnOpenRegister"));
		ivClose = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivClose"));
		ivAccountList = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivAccountList"));
		ivQuestion = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivQuestion"));
		ivFB = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivFB"));
		ivDirect = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivDirect"));
		ivGoogle = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivGoogle"));
		ivRecord = (ImageView) findViewById(ResourceMan.getResourceId(this, "ivRecord"));
		tvRecordInfo = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_record_info"));


		// 如果按钮关闭，则设置为透明
		if (AtlasGameSDK.metaData.getBoolean("Atlas.LoginClose", false)) {
			ivClose.setVisibility(View.INVISIBLE);
		}

		// The remember flag has to be read before the fields are filled further down, because the
		// pre-fill depends on it.
		isRecord = ApplicationPrefUtils.getPREFIX_RECORD(this);
		ivRecord.setSelected(isRecord);

		iv_sdk_logo.setOnClickListener(this);
		etAccount.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		btnLogin.setOnClickListener(this);
		btnOpenRegister.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivAccountList.setOnClickListener(this);
		ivQuestion.setOnClickListener(this);
		ivFB.setOnClickListener(this);
		ivDirect.setOnClickListener(this);
		ivGoogle.setOnClickListener(this);
		ivRecord.setOnClickListener(this);
		tvRecordInfo.setOnClickListener(this);

		// 设置用户名和密码
		if (isRecord) {
			etAccount.setText(ApplicationPrefUtils.getRememberUserData(this, "USERNAME"));
			etPassword.setText(ApplicationPrefUtils.getRememberPwdData(this, "PASSWORD"));
		}

		boolean isAgreePrivacy = ApplicationPrefUtils.getPrivacyStatus(this);
		boolean isConfigZA = ApplicationPrefUtils.getZAStatus(this);
		// The privacy dialog appears only when the ZA status is set and the privacy terms have not
		// yet been accepted.
		if(isConfigZA && !isAgreePrivacy){
			TipDialog privacyDialog = new TipDialog(this);
			privacyDialog.show();
		}
	}

	private void initLoadDialog() {
		// Reuses the existing dialog, so repeated logins show the same instance instead of
		// stacking new ones.
		if (dialog == null) {
			dialog = new CustomProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * 忘记密码
	 */
	private void showFindPwdDialog() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The retrieval parameters are wrapped in a SerializableMap so they can travel as the
		// Intent extra "requestData".
		Map<String,String> params = WebViewUtils.getParamsMap(this, WebViewUtils.WebType.RETRIEVE);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(params);
		intent.putExtra("requestData", serializableMap);
		startActivity(intent);

	}

	/**
	 * Google登录
	 */

	private void signInGoogleAccount(){
		Intent intent = new Intent(this, GoogleActivity.class);
		// The request code 80000 is the one onActivityResult matches to route the Google result to
		// googleSignIn.
		startActivityForResult(intent, 80000);
	}

	/**
	 * 启动普通登录
	 */
	private void normalLogin() {
		initLoadDialog();
		// Both values are trimmed; if either is empty after trimming, nothing is sent and no
		// dialog is shown, although the dialog is still created.
		String account = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			BusinessLoginCallBack businessLoginCallBack = new BusinessLoginCallBack(
					SDKLoginActivity.this, account, password);
			// The callback receives the progress dialog before the request starts.
			businessLoginCallBack.setDialog(dialog);
			dialog.show();
			BussinessCallsUtils.doLoginAction(SDKLoginActivity.this,
					UserType.NORMAL_TYPE, account, password,
					businessLoginCallBack);
		}

	}

	/**
	 * facebook登录
	 */
	private void facebookLogin() {
		// facebookWrapper is set in initLocalData during onCreate, and this activity is passed as
		// the AuthCallback that receives onAuthSuccess, onAuthCancel or onAuthError.
		facebookWrapper.facebookAuthInfo(SDKLoginActivity.this,this);
	}

	/**
	 * 游客登录
	 */
	private void directLogin() {
		initLoadDialog();
		// A guest login has no account or password, so null is passed for both, here and to
		// doLoginAction.
		BusinessLoginCallBack businessLoginCallBack = new BusinessLoginCallBack(
				SDKLoginActivity.this, null, null);
		businessLoginCallBack.setDialog(dialog);
		dialog.show();
		// 游客登录
		BussinessCallsUtils.doLoginAction(SDKLoginActivity.this,
				UserType.ANYNOMOUS_TYPE, null, null,
				businessLoginCallBack);

	}


	/**
	 * google登录回调
	 */
	private void googleSignIn(String authCode){
		initLoadDialog();
		BusinessLoginCallBack loginCallBack = new BusinessLoginCallBack(SDKLoginActivity.this, null, null);
		loginCallBack.setDialog(dialog);
		// The Google auth code is sent in the account position, with null as the password.
		BussinessCallsUtils.doLoginAction(SDKLoginActivity.this,UserType.GOOGLE_TYPE, authCode, null, loginCallBack);
	}

	/**
	 * 显示注册Dialog
	 */
	private void showRegisterDialog() {
		// A new dialog is built on every call, so text typed into an earlier instance is not
		// carried over.
		registerDialog = new RegisterDialog(this, dialog, this);
		registerDialog.show();
	}

	private void showService() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://msupport.example/About/termsofuse");
		startActivity(intent);
	}

	private void showPrivacy() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "http://service.example/about/privacypolicy.html");
		startActivity(intent);
	}


	/**
	 * 显示历史账号列表
	 */
	private void showAccountList() {
		if (null == aListView) {
			initPopWindow();
		}
		// Each call toggles the popup: it opens below the ivAccount view, offset 30 pixels down,
		// or closes if already showing.
		if (!aListView.isShowing()) {
			aListView.showAsDropDown(
					findViewById(ResourceMan.getResourceId(this, "ivAccount")),
					0, 30);
		} else {
			aListView.dismiss();
		}
		isShowAList = isShowAList ? false : true;
	}

	/**
	 * 初始化popwindow
	 */
	private void initPopWindow() {
		// Width is taken from the account field's parent at the moment of creation and height is
		// fixed at 300 pixels; the final true makes the popup focusable.
		aListView = new PopupWindow(etAccount, ((View) etAccount.getParent())
				.getWidth(), 300, true);
		View popView = LayoutInflater.from(this).inflate(
				ResourceMan.getLayoutId(this, "ujoy_pop_account_list"), null);
		ListView lvAccountList = (ListView) popView.findViewById(ResourceMan
				.getResourceId(this, "lvAccountList"));
		lvAccountList.setAdapter(new AccountListAdapter(this,
				accountInfo, new AccountListAdapter.Callback() {
					// Invoked by the adapter to clear both fields and the remembered credentials,
					// then close the popup.
					@Override
					public void empty() {
						etAccount.setText("");
						etPassword.setText("");
						ApplicationPrefUtils.setRememberUserData(SDKLoginActivity.this, "");
						ApplicationPrefUtils.setRememberPwdData(SDKLoginActivity.this, "");
						aListView.dismiss();
					}
				}));
		lvAccountList.setOnItemClickListener(this);

		aListView.setContentView(popView);
		aListView.setTouchable(true);
		// The popup is given a non-null background drawable after its touchable flag is set.
		aListView.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 获取本地保存的账号与密码
	 */
	private void initLocalData() {
		accountInfo = ApplicationPrefUtils.getAccountInfo(this);
		// With null or fewer than two entries there is no complete account and password pair, so
		// the list button is hidden.
		if (null == accountInfo || accountInfo.length < 2) {
			ivAccountList.setVisibility(View.GONE);
		}
		facebookWrapper = FacebookWrapper.getInstance();
		facebookWrapper.initFacebookSDK(this);
	}

	/**
	 * 选择账号
	 *
	 * @param parent
	 *            AdapterView
	 * @param view
	 *            View
	 * @param position
	 *            pos
	 * @param id
	 *            id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		aListView.dismiss();
		// accountInfo stores pairs in a flat array, so row p reads the account at 2p and the
		// password at 2p+1; row 1 reads indices 2 and 3.
		etAccount.setText(accountInfo[position * 2]);
		etPassword.setText(accountInfo[position * 2 + 1]);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 80000 is handled here; any other code is handed to the Facebook
		// callback manager.
		if(requestCode == 80000){
			switch (resultCode){
				case GoogleActivity.GOOGLE_SIGNIN_SUCCESS:
					// The auth code travels back in the result Intent under the extra "code".
					String authCode = data.getStringExtra("code");
					Log.d(TAG,"onActivityResult-------------------" + authCode);
					googleSignIn(authCode);
					break;
				case GoogleActivity.GOOGLE_SIGNIN_FAILED:
					Log.d(TAG,"onActivityResult-------------------GOOGLE_SIGNIN_FAILED");
					SnackBar snackBar = new SnackBar(this,
					"Google授權失敗,請重新嘗試或更換其它登錄方式");
					snackBar.show();
					break;
				case GoogleActivity.GOOGLE_SIGNIN_UNAVAILABLE:
					Log.d(TAG,"onActivityResult-------------------GOOGLE_SIGNIN_UNVALIABLE");
					SnackBar snackBar2 = new SnackBar(this,
							"您的手機暫不支持Google登錄，請使用其它登錄方式");
					snackBar2.show();
					break;
				default:
					break;

			}
		}else{
			facebookWrapper.getCallbackManager().onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed and a visible progress dialog is dismissed before super.onDestroy,
		// so no dialog window stays attached to the finished activity.
		etAccount.removeTextChangedListener(this);
		etPassword.removeTextChangedListener(this);
		if (null !=dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	public void showServiceAction() {
		showService();
	}

	@Override
	public void showPrivacyAction() {
		showPrivacy();
	}

	@Override
	public void setRecordView(boolean isReocrd) {
		// ivRecord is null only before initializeViewElement has run.
		if (null != ivRecord) {
			ivRecord.setSelected(isReocrd);
		}
	}

	@Override
	public void doRegisterAction(String account, String password) {
		initLoadDialog();
		dialog.show();
		// This activity is the callback target, so the result arrives as RegisterCallbackSuccess
		// or RegisterCallbackError; an empty string fills the fourth argument of doRegisterAction.
		RegisterCallBack registerCallBack = new RegisterCallBack(
				SDKLoginActivity.this, account, password, this);
		BussinessCallsUtils.doRegisterAction(SDKLoginActivity.this,
				account, password, "", registerCallBack);
	}

	@Override
	public void RegisterCallbackSuccess(String account) {
		// A successful registration closes the progress dialog, the register dialog and then the
		// whole login screen.
		dialog.dismiss();
		registerDialog.dismiss();
		finish();
	}

	@Override
	public void RegisterCallbackError(String msg) {
		dialog.dismiss();
		SnackBar snackBar = new SnackBar(this, msg);
		// Once the error SnackBar hides, showRegisterDialog builds a fresh register dialog, so the
		// user goes straight back to the form.
		snackBar.setOnhideListener(new SnackBar.OnHideListener() {
			@Override
			public void onHide() {
				showRegisterDialog();
			}
		});
		snackBar.show();
	}


	//facebook callback
	@Override
	public void onAuthSuccess(Map<String, String> result) {
		initLoadDialog();
		BusinessLoginCallBack businessLoginCallBack = new BusinessLoginCallBack(
				SDKLoginActivity.this, null, null);
		businessLoginCallBack.setDialog(dialog);
		dialog.show();
		// The access token and business token read from the result map fill the account and
		// password positions of doLoginAction.
		String  token = result.get("accessToken");
		String businessToken = result.get("businessToken");
		BussinessCallsUtils.doLoginAction(SDKLoginActivity.this,UserType.FACEBOOK_TYPE, token, businessToken, businessLoginCallBack);
	}

	/**
	 * A cancelled Facebook authorization leaves the screen as it is, with no message.
	 */
	@Override
	public void onAuthCancel(Map<String, String> result) {
	}

	@Override
	public void onAuthError(String msg) {
		// Facebook errors only show the message, and no login request is started.
		SnackBar snackBar = new SnackBar(this, msg);
		snackBar.show();
	}

}
