/*
 * Handles the server's reply to a registration request and, when it succeeds, logs the new user in
 * at once. Result code 1 stores the returned profile in the shared UserInformation singleton and
 * marks it logged in as a normal user. It saves the username and password only when the record
 * preference is on. It then shows the floating view and reports the login to the game's login
 * callback. Only after that does it tell the caller's IRegisterCallback. Any other code, or a
 * transport error, goes straight to RegisterCallbackError.
 */
package com.qualevel.gm99.crop.business;

import android.content.Context;

import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.constant.StatusCode;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.floatview.FloatViewManager;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterCallBack implements NetUtil.DataCallback<JSONObject> {

    private Context mContext;
    private String mUsername;
    private String mPasswd;

    private IRegisterCallback registerCallBack = null;

    public RegisterCallBack(Context context, String userName, String pwd, IRegisterCallback reCallBack) {
        mContext = context;
        mPasswd = pwd;
        mUsername = userName;
        registerCallBack = reCallBack;
    }

    @Override
    public void callbackSuccess(JSONObject paramObject) {
        // optInt yields 0 when "result" is absent or not numeric, so such replies take the error
        // branch.
        int code = paramObject.optInt("result");
        String msg = paramObject.optString("msg");
        if (code == 1) {
            final JSONObject data = paramObject.optJSONObject("data");
            // 设置个人信息
            UserInformation.getInstance().updateUserProfile(data);
            UserInformation.getInstance().setLoginStatus(true);
            UserInformation.getInstance().setUserType(UserType.NORMAL_TYPE);
            ApplicationPrefUtils.setUserType(mContext, UserInformation.getInstance().getUserType().toString());
            // Only when this preference is set are the credentials kept and auto-login switched
            // on; otherwise nothing about the account is written beyond the user type.
            if (ApplicationPrefUtils.getPREFIX_RECORD(mContext)) {
                ApplicationPrefUtils.setRememberUserData(mContext, mUsername);
                ApplicationPrefUtils.setRememberPwdData(mContext, mPasswd);
                ApplicationPrefUtils.setAutoLoginFlag(mContext, true);
            }
            // Registration clears the deeplink type and first-run flag to 0, so later requests no
            // longer carry the earlier values.
            UserInformation.getInstance().setDeeplinkType(0);
            UserInformation.getInstance().setFirstRunFlag(0);
            // Payload for the game's login callback, so a registration reports to the game the
            // same way as a login, with fixed device and channel values.
            Map<String, String> resultMapInfo = new HashMap<String, String>();
            resultMapInfo.put("userType", UserInformation.getInstance().getUserType().toString());
            resultMapInfo.put("userId", UserInformation.getInstance().getUserId());
            resultMapInfo.put("sign", data.optString("GAME_TOKEN"));
            resultMapInfo.put("timeStamp", UserInformation.getInstance().getTimeStamp());
            resultMapInfo.put("dev", "android");
            resultMapInfo.put("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
            resultMapInfo.put("channelId", "googlePlay");
            FloatViewManager.getInstance(mContext).showFloatView();
            // The game's login callback fires before the registration listener is notified.
            CallbackInstance.getInstance().getLoginCallback().onResult(StatusCode.SUCCESS, resultMapInfo);
            registerCallBack.RegisterCallbackSuccess("登录成功");
        } else {
            registerCallBack.RegisterCallbackError(msg);
        }
    }

    @Override
    public void callbackError(String paramString) {
        // Transport failures are forwarded unchanged, the same path as a non-1 result code.
        registerCallBack.RegisterCallbackError(paramString);
    }

    public interface IRegisterCallback {
        void RegisterCallbackError(String errorMsg);

        void RegisterCallbackSuccess(String msg);
    }

}
