/*
 * Holds one shared Atlas SDK client for the process. initAtlasSDK builds it once and registers the
 * Activity, and getAtlasSDK hands it out, returning null until init has run. The first-login flag
 * lets callers choose auto login only once.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;
import android.util.Log;

import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.InitCallback;

import java.util.Map;

public class AtlasSDKHelper {
 
	private static AtlasSDKHelper sInstance = null;
	private AtlasGameSDKApi atlasGameSDKApi = null;
	//是否为真第一次登陆检测标志
	private Boolean isFirstLogin = true;

    public static AtlasSDKHelper getInstance() {
    	// Created on the first call; every later call returns that same instance.
    	if (sInstance == null) {
    		sInstance = new AtlasSDKHelper();
    	}
    	return sInstance;
    }
    
    public void initAtlasSDK(Activity activity){
		// Once the client exists, later calls are ignored, even with a different Activity.
		if(atlasGameSDKApi == null){
			atlasGameSDKApi = new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.GM99);
			atlasGameSDKApi.sqSDKInit(activity, new InitCallback(){
				@Override
				public void onResult(int stateCode, Map<String,String> params) {
					// The init result is only logged; stateCode is not checked and nothing is
					// stored.
					String bundle = params.get("bundle");
					String gid = params.get("gid");
					String pid = params.get("pid");
					String ptCode = params.get("ptCode");
					String device = params.get("device");
					Log.d("usersystem initAtlasSDK", "----------sqSDKInit-------------" + bundle + "  :" +gid+ "  :"+pid+" :"+ptCode+" :"+device);
				}
			});
			// onCreate follows sqSDKInit on the same Activity.
			atlasGameSDKApi.onCreate(activity);
		}
    }
    
	public AtlasGameSDKApi getAtlasSDK() {
		return atlasGameSDKApi;
	}
	
	/**
	 * UserSystem sets this to false right after its first login request.
	 */
	public void setIsFirstLogin(Boolean value){
		isFirstLogin = value;
	}
	
	public Boolean getIsFirstLogin(){
		return isFirstLogin;
	}

}
