/*
 * Base class for user-system back ends: it keeps the Activity that toasts, updates and SDK calls
 * use, plus a debug switch shared by the whole process. It leaves SDK setup, account, user-center
 * and purchase work to subclasses. setActivity has to run first, because login and update read
 * mActivity directly. The static helpers give shared logging, a default pay result and a routine
 * that notifies the push and app delegates before finishing an Activity.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.download.UpdateManager;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserSystemBase implements UserSystemInterface, UserSystemConfig {
 
    /**
     * Static, so calling setDebugMode on any instance turns LogD on or off for every instance.
     */
    protected static boolean isDebugMode = false;
	protected Activity mActivity = null;
    
	@Override
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	@Override
	public Activity getActivity(){
		return mActivity;
	}
	
	@Override
	public abstract void initSDK();
	
	@Override
	public void setDebugMode(boolean debug){
		isDebugMode = debug;
	}
	
	@Override
	public void login(){
		// With no network a long toast with the localized "login_no_network" text is shown and
		// this method returns; with a network it does nothing.
		if (false == UtilsHelper.isNetworkAvailable()){
			Toast.makeText(
					mActivity, 
					LanguageHelper.getString(ResourceUtils.getStringId(mActivity.getApplicationContext(), "login_no_network")), 
					Toast.LENGTH_LONG
			).show();
            return ;
        }
	}
	
	@Override
	public abstract void logout();
	
	@Override
	public abstract void changeAccount();
	
	@Override
	public abstract void switchAccount();

	@Override
	public abstract boolean hasUserCenter();

	@Override
	public abstract void openUserCenter();

	@Override
	public abstract USPayType[] getSupportPayType();

	@Override
	public abstract void purchase(ProductInfo product, USPayType payType);
	
	/**
	 * By default every code is ignored; subclasses override this to route codes to extra features.
	 */
	@Override
	public void extraAPI(int code, String args){}
	
	@Override
	public void update(String url){
		// mActivity must already be set, since it is passed to UpdateManager.getInstance.
		UpdateManager.getInstance(mActivity).startUpdate(url); 
	} 
	
	public static void LogD(String msg){
		if(isDebugMode)
			Log.w("Flamingo US Debug", msg);
    }
    
   	public static void LogE(String msg){  
   		// Logged whatever isDebugMode holds, unlike LogD.
   		Log.e("Flamingo US Error", msg);
    } 
	
	public static JSONObject getDefaultPayJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Only the result key is set; callers add any other fields.
		json.put("result", UserSystemConfig.USPayResult.SUCCESS);
		return json;
	}
	
	// 通知推送与应用代理后关闭Activity
	public static void fuckExit(final Activity activity){
		// Each delegate is null-checked, so the Activity still finishes when no delegate is
		// registered.
		if (null != Cocos2dxHelper.getPushDelegate())
			Cocos2dxHelper.getPushDelegate().switchToBackstage();
		if (null != Cocos2dxHelper.getAppDelegate())
			Cocos2dxHelper.getAppDelegate().beforeDestroy();

		activity.finish();
	}
}
