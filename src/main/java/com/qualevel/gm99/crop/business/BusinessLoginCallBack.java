/*
 * Handles the JSON response of a username and password login request made through NetUtil. On
 * result 1 it loads the data object into the UserInformation singleton, marks the user logged in,
 * and saves the user type and the remember and auto-login preferences. It then reports success
 * with a parameter map to the login callback, shows the float view and a welcome toast, and
 * finishes the calling activity. Any other result, or a network error, shows the message in a
 * SnackBar and leaves the activity open.
 */
package com.qualevel.gm99.crop.business;

import android.app.Activity;
import android.content.Context;

import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.constant.StatusCode;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.floatview.FloatViewManager;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.widget.WelcomeToast;
import com.gc.materialdesign.widgets.SnackBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessLoginCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
	
	private Context mContext;
	private String mUsername;
	private String mPasswd;
	/**
	 * context must be an Activity, since it is cast for SnackBar and finish.
	 */
	public BusinessLoginCallBack(Context context,String username,String passwd) {
		super(context);
		mContext = context;
		mUsername = username;
		mPasswd = passwd;
	}

	@Override
	public void callbackSuccess(JSONObject paramObject) {
		// optInt yields 0 when result is missing, which takes the failure branch.
		int retValue = paramObject.optInt("result");
		dialogDismiss();
		if (1 == retValue) {
			JSONObject content = paramObject.optJSONObject("data");
			try {
				// If the profile update throws, the method returns silently: no login status,
				// preferences or callback are set, though the dialog is already dismissed.
				UserInformation.getInstance().updateUserProfile(content);
			}catch (Exception e) {
				e.printStackTrace();
				return;
			}
			UserInformation.getInstance().setLoginStatus(true);
			ApplicationPrefUtils.setUserType(mContext,UserInformation.getInstance().getUserType().toString());
			UserType userType = UserInformation.getInstance().getUserType();
			// Normal accounts keep credentials and auto-login only when the record preference is
			// set; every other user type always gets auto-login.
			if (UserType.NORMAL_TYPE == userType) {
				boolean isRecord = ApplicationPrefUtils.getPREFIX_RECORD(mContext);
				if (isRecord == true) {
					ApplicationPrefUtils.setRememberUserData(mContext,mUsername);
					ApplicationPrefUtils.setRememberPwdData(mContext,mPasswd);
					ApplicationPrefUtils.setAutoLoginFlag(mContext, true);
				}else{
					ApplicationPrefUtils.setAutoLoginFlag(mContext, false);
				}

			} else {

				ApplicationPrefUtils.setAutoLoginFlag(mContext, true);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userType",UserInformation.getInstance().getUserType().toString());
			params.put("userId", UserInformation.getInstance().getUserId());
			// sign is read straight from the response's GAME_TOKEN; optString gives "" when it is
			// absent.
			params.put("sign", content.optString("GAME_TOKEN"));
			params.put("timeStamp", UserInformation.getInstance().getTimeStamp());
			params.put("dev", "android");
			params.put("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
			params.put("channelId", "googlePlay");
			UserInformation.getInstance().setDeeplinkType(0);
			UserInformation.getInstance().setFirstRunFlag(0);
			FloatViewManager.getInstance(mContext).showFloatView();
			CallbackInstance.getInstance().getLoginCallback().onResult(StatusCode.SUCCESS, params);
			// finish comes last, after the callback and toast.
			Activity sdkLoginActivity = (Activity)mContext;
			WelcomeToast toast = new WelcomeToast(mContext);
			toast.show();
			sdkLoginActivity.finish();
		}else {
			String message = paramObject.optString("msg");
			new SnackBar((Activity) mContext,message).show();
				
		}
		
	
	}

	@Override
	public void callbackError(String error) {
		dialogDismiss();
		new SnackBar((Activity) mContext, error).show();
		
	}

	/**
	 * Left empty; results are handled in callbackSuccess and callbackError.
	 */
	@Override
	void success(Map<String, String> retMap) {
	}

	@Override
	void failed() {
	}
	

}
