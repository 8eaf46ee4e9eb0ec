/*
 * Connects the game's native user-system calls to the Atlas SDK and reports results back through
 * UserSystemCallback.nativeCallback, as an action, a status code and a string payload. initSDK
 * creates the shared SDK client, which login, logout, purchase and the extraAPI helpers then fetch
 * from AtlasSDKHelper, so it has to run first. Login uses SDK auto login on the first call and the
 * login view after that. Results arrive asynchronously in SDK callbacks. extraAPI routes numeric
 * flags to helpers for reporting, chat, user center and sharing, most of which parse JSON strings.
 */
package com.veltevio.jni.usersystem.implement;

import com.appsflyer.AppsFlyerLib;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.callback.UserCenterCallback;
import com.qualevel.gamesdk.constant.StatusCode;
import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSystem extends UserSystemBase {

	@Override
	public void initSDK() {
		try {
			// A failure here is only logged; native code is not told that init failed.
			AtlasSDKHelper.getInstance().initAtlasSDK(mActivity);
			LogE("usersystem init success");
		} catch (Exception e) {
			e.printStackTrace();
			LogE("usersystem init fail");
		}
	}

	public boolean checkInit() {
		// Always true, so login never skips on this check.
		return true;
	}

	private void loginSuccess(Map<String,String> params){
		String userId = params.get("userId");
		String sign = params.get("sign");
		String timeStamp = params.get("timeStamp");
		String dev = params.get("dev");

		String gameCode = params.get("gameCode");
		String channelId = params.get("channelId");

		// The payload uses single quotes and raw concatenation, and a missing key becomes the text
		// null. For userId 42 and channelId 7 it starts {'sdk_uid':'42', and ends 'us_type':'7'},
		// with channelId filling both of the last two fields.
		String jsstr =
			"{'sdk_uid':'" + userId + "'," +
			"'sdk_sign':'" + sign + "'," +
			"'sdk_timestamp':'" + timeStamp + "'," +
			"'sdk_dev':'" + dev + "'," +
			"'sdk_gamecode':'" + gameCode + "'," +
			"'sdk_channelid':'" + channelId + "'," +
			"'us_type':'" + channelId +"'}";
		LogE("usersystem login onResult: " + jsstr);
		// Sent from the SDK callback, so the native side hears of the login only after login() has
		// returned.
		UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, USStatusCode.kStatusSuccess, jsstr);
	}

	private void autoSDKLoginView() {
		AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKAutoLogin(mActivity, new LoginCallback() {

			@Override
			public void onResult(int stateCode, Map<String,String> params) {
				// The success path calls loginSuccess. This single if statement has no braces, and
				// the if statement after it logs; a failed login also reaches native code.
				if(StatusCode.SUCCESS == stateCode)
					UserSystem.this.loginSuccess(params);
				if(StatusCode.SUCCESS == stateCode) {
					LogE("usersystem autoSDKLoginView onResult success !!");
				}
				else{
					// The failure payload sent to native code is empty; the SDK's msg is only
					// logged.
					String msg =  params.get("msg");
					LogE("usersystem autoSDKLoginView onResult fail: "+msg);             
					UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, USStatusCode.kStatusFail, "");
				}
			}
		});
	}

	private void startSDKLoginView() {
		AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKPresentLoginView(mActivity, new LoginCallback(){

			@Override
			public void onResult(int stateCode, Map<String,String> params) {
				// Same pattern as autoSDKLoginView: success and failure reach native code.
				if(StatusCode.SUCCESS == stateCode)
					UserSystem.this.loginSuccess(params);
				if(StatusCode.SUCCESS == stateCode) {
					LogE("usersystem startSDKLoginView onResult success !!");
				}
				else{
					String msg =  params.get("msg");
					LogE("usersystem startSDKLoginView onResult fail: "+msg);             
					UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, USStatusCode.kStatusFail, "");
				}
			}
		});
	}

	@Override
	public void login() {
		if (this.checkInit()) {
			try {
				super.login();

					// The flag drops to false as soon as auto login is requested, not when it
					// succeeds. So the first login() calls autoSDKLoginView and the second and
					// later calls use startSDKLoginView.
					if (AtlasSDKHelper.getInstance().getIsFirstLogin() == true) {
						autoSDKLoginView();
						AtlasSDKHelper.getInstance().setIsFirstLogin(false);
						LogE("usersystem login autoSDKLogin");
					} else {
						startSDKLoginView();
						LogE("usersystem login presentSDKLogin");
					}

				// This only records that a request was started; the real outcome comes later
				// through the login callbacks.
				LogE("usersystem login success");
			} catch (Exception e) {
				// This also catches a null SDK client when initSDK has not run, and in that case
				// native code gets no callback.
				e.printStackTrace();
				LogE("usersystem login fail");
			}
		}
	}

	@Override
	public void logout() {
		// SDK logout runs only when the SDK reports a signed-in user; neither branch calls
		// nativeCallback.
		if(AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKhasLogin()){
			AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKLogout(mActivity, new LogoutCallback(){

				@Override
				public void onFinished() {
					LogE("usersystem logout success");
				}

			});
		}
		LogE("usersystem logout");
	}

	private void exit() {

	}

	@Override
	public void changeAccount() {
	}

	private void uploadUserData(int flag, String args) {

	}

	@Override
	public void switchAccount() {
	}

	@Override
	public boolean hasUserCenter() {
		// 没用户中心
		return false;
	}

	@Override
	public void openUserCenter() {
		// 没用户中心
	}

	@Override
	public USPayType[] getSupportPayType() {
		// Returns null, not an empty array, so callers must check for null.
		return null;
	}

	@Override
	public void purchase(ProductInfo product, USPayType payType) {

		// Adding "" turns each field into text, so numbers arrive in decimal form and a null field
		// is sent as the string null.
		String strRoleID = "" + product.roleInfo.roleID;
		String strRoleName = "" + product.roleInfo.roleName;
		String strLevel = "" + product.roleInfo.roleLevel;
		String strServerID = "" + product.roleInfo.zoneID;
		String strProductID = "" + product.itemInfo.productName;
		String strOrderID = "" + product.itemInfo.orderID;
		LogE("usersystem pay params:" + strRoleID + " " + strRoleName + " " + strLevel + " " + strServerID + " " +  strProductID + " " +  strOrderID);


		AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKInAppPurchase(mActivity, strRoleID, strRoleName, strLevel, strServerID, strProductID, strOrderID, "0", new PurchaseCallback() {

			@Override
			public void onResult(int stateCode,	Map<String, String> params) {
				// Only stateCode 1 counts as success, and any other value sends kStatusFail. Both
				// outcomes send an empty payload; productId and msg are only logged.
				if (1 == stateCode) {
				    String productId = params.get("productId");
					String str =  "productId: " + productId;
					LogE("usersystem pay success:" + str);
					UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, USStatusCode.kStatusSuccess, "");
				} else {
				    String message = params.get("msg");
					String str =  "message: " + message;
					LogE("usersystem pay fail: " + str);
					UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, USStatusCode.kStatusFail, "");
				}
			}
		});
	}

	@Override
	public void update(String url) {
		super.update(url);
	}

	private void presentOnlineChatView(String params) {
		// params is not used; the chat view needs only the Activity.
		AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKPresentOnlineChatView(mActivity);
		LogE("cocos usersystem: 联系客服");
	}

	private void showUserCenter(String args) {
		// args is not used, and the view callbacks only log show and dismiss.
		AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKPresentUserCenterView(mActivity, new UserCenterCallback(){

			@Override
			public void onViewShow() {
				LogE("userCenter: onViewShow");
			}

			@Override
			public void onViewDismiss() {
				LogE("userCenter: onViewDismiss");
			}
			
		});
		
		LogE("cocos usersystem: 用户中心");
		
	}

	private void presentFacebookSocialCenter(String params) {
		// facebook 社交中心
		try {
			JSONObject paramsjson = new JSONObject(params);
			// Keys are lower case here. If any key is missing, getString throws, the SDK call is
			// skipped, and the log line below still runs.
			String serverID = paramsjson.getString("serverid");
			String roleID = paramsjson.getString("roleid");
			String roleName = paramsjson.getString("rolename");
			AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKPresentFacebookSocialCenter(mActivity, serverID, roleID, roleName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogE("cocos usersystem: facebook");
	}

	private void facebookShare(String params) {
		// facebook 分享
		try {
			JSONObject paramsjson = new JSONObject(params);
			// Keys are camel case here, unlike presentFacebookSocialCenter. A missing key skips
			// both the share and its log line.
			String id = paramsjson.getString("id");
			String serverId = paramsjson.getString("serverId");
			String roleId = paramsjson.getString("roleId");
			String roleName = paramsjson.getString("roleName");
			String imagePath = paramsjson.getString("imagePath");
			
			AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKFacebookShare(mActivity, id, serverId, roleId, roleName, imagePath, new ShareCallback() {
				@Override
				public void onResult(int stateCode,
						Map<String, String> params) {
					// The share result is only logged and is not forwarded to native code.
					LogE("cocos usersystem facebookShare onResult: " + stateCode);
				}
			});
			
			LogE("cocos usersystem extraAPI: facebookShare: " + id + ", " + serverId + ", " + roleId + ", " + roleName + ", " + imagePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadBuyItemData(String params) {

	}

	private void reportServerCode(String params) {
		try {
			JSONObject paramsjson = new JSONObject(params);
			// get combined with "" accepts numbers or strings, so zoneid 3 becomes "3"; the zone
			// id is passed as the server id.
			String serverid = ""+paramsjson.get("zoneid");
			String roleid = ""+paramsjson.get("roleid");
			String rolename = ""+paramsjson.get("rolename");
			AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKReportServerCode(mActivity, serverid, roleid, rolename);
			LogE("usersystem extraAPI: reportServerCode=" + serverid + "  roleId=" + roleid + "  roleName=" + rolename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void reportRoleLevel(String params) {
		try {
			JSONObject paramsjson = new JSONObject(params);
			// getInt also accepts a numeric string, so "12" and 12 both give level 12, which is
			// sent as af_level in the af_level_achieved event.
			int level = paramsjson.getInt("rolelevel");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", level);
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_achieved", eventValue);
			LogE("usersystem extraAPI: reportRoleLevel=" + level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void extraAPI(int flag, String params) {
		LogE("usersystem extraAPI: flag=" + flag + "msg=" + params);
		// A flag not matched below does nothing beyond the log line above. params goes unparsed to
		// the chosen helper, which parses it as JSON where it needs to.
		if (flag == 100009
				|| flag == 100008
				|| flag == 100007) {
			// 这些标志不做处理
		} else if (flag == 100002) {
			reportServerCode(params);
		} else if (flag == 100003) {
			reportRoleLevel(params);
		} else if (flag == 200003) {
			presentOnlineChatView(params);
		} else if (flag == 200004) {
			showUserCenter(params);
		} else if (flag == 200005) {
			presentFacebookSocialCenter(params);
		} else if (flag == 200006) {
			facebookShare(params);
		}
	}
}
