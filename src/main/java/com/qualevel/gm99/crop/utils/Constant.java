/*
 * Holds the SDK's fixed values: external-storage folders, intent extra keys, preference key
 * strings, numeric button codes, absolute base URLs, relative endpoint paths and one mutable
 * sender id. Most fields are literals. SDCARD_PATH is computed when the class is initialized, from
 * the external storage directory Environment reports at that moment, and ROOT_PATH and
 * USER_DATA_PATH are derived from it.
 */
package com.qualevel.gm99.crop.utils;

import android.os.Environment;

public class Constant {

	/** 存储路径 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Built from SDCARD_PATH, so ROOT_PATH and USER_DATA_PATH reflect the storage root at the time
	 * the class was initialized. USER_DATA_PATH ends with a slash, so a file name can be appended
	 * directly.
	 */
	public static final String ROOT_PATH = SDCARD_PATH + "/Android/data/gm99";
	public static final String USER_DATA_PATH = ROOT_PATH + "/UserInfo/";
	
	
	/**
	 * Names of intent extras; WEB_TYPE below is another key of the same kind.
	 */
	public static final String INTENT_TYPE = "window_type";

	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * 30 * 1000 evaluates to 30000; this class states no unit for it.
	 */
	public static final long DELAY_TIME = 30 * 1000;

	/** 是否为第一次启动 */
	public static final String IS_FIRSTINSTALL = "first_install";
	public static final String ORIGIN_FIRSTINSTALL = "origin_first_install";
	/**
	 * USERNAME, PASSWORD and REMEMBER_ACCOUNT are the same strings as the matching preference keys
	 * in ApplicationPrefUtils.
	 */
	public static final String USERNAME = "USERNAME";

	public static final String PASSWORD = "PASSWORD";
	
	public static final String USERTYPE = "usertype";

	public static final String REMEMBER_ACCOUNT = "remember_account";
	
	/**
	 * ApplicationPrefUtils.getAccountPreferences opens this name both as plain SharedPreferences
	 * and as the backing file of the encrypted account store.
	 */
	public static final String SETTINGS_FILE = "ujoy_setting_file";
	
	public static final String FRIEND_NAME_FILE = "friend_name.txt";

	/** 各按钮编码 */
	public static final int USER_CENTER_BUTTON = 12;

	/**
	 * The button codes run from 11 to 17, and no two of them are equal.
	 */
	public static final int AC_BUTTON = 11;

	public static final int FB_BUTTON = 13;
	
	public static final int SERVICE_CHAT_BUTTON = 14;
	
	public static final int SETTING_BUTTON = 15;

	public static final int CONFIRM_HIDE_SDK_BUTTON = 16;
	
	public static final int CLOSE_AC_BUTTON = 17;

	/** 主域名从release到publish */
	public static final String PAYRELEASE_URL = "https://mstore.publisher.example/google_play/";
	/**
	 * LOGINRELEASE_URL, AD_URL and GAME_URL below are the same string.
	 */
	public static final String LOGINRELEASE_URL = "https://mabpassportsdk.publisher.example/";

	/** 主域名 */
	public static final String MPASSPORT_URL = "https://passport.publisher.example/";
	public static final String PAY_URL = "https://mstore.publisher.example/";
	public static final String AC_URL = "https://events.publisher.example/sdk";
	public static final String AD_URL = "https://mabpassportsdk.publisher.example/";
	public static final String GAME_URL = "https://mabpassportsdk.publisher.example/";
	public static final String CUSTOM_URL = "https://msupport.publisher.example/";


	public static final String FACEBOOK_ACTIVITY_URL = "https://mfbapps.publisher.example/";

	/** 发送本地接受本地通知 */
	public static String SENDER_ID;

	/** 充值接口是否打开测试接口：addToken.do */
	public static final String SERVER_URL = "addToken.do";

	/**
	 * The values from here on that have no scheme are relative paths with no leading slash.
	 * FLOAT_VIEW_URL, UPLOAD_AD_PARAMS and the social URLs are complete addresses on their own.
	 */
	public static final String REFERRER_URL = "installInfo";

	/** 进入服务器接口：add_server */
	public static final String ENTERSERVER_URL = "add_server";
	/** 用户登录接口：login */
	public static final String LOGIN_URL = "login";

	/** 玩家评级上报打点接口：login/dirLogin */
	public static final String DIRLOGIN = "login/dirLogin";

	/** 绑定接口：bind */
	public static final String UPGRADE_URL = "bind";

	/** 忘记密码地址：center/m_forgot_pwd */
	public static final String FINDPWD_URL = "center/m_forgot_pwd";

	/** 商品接口 */
	public static final String GOODS_URL = "callback";

	/** 服务器UUID记录 */
	public static final String ADDTOKEN_URL = "add_token";

	/** 分享接口 */
	public static final String SHARE_URL = "feed/default";

	/** facebook接口 */
	public static final String FACEBOOK_URL = "facebook";

	/**
	 * Same path as SHARE_URL.
	 */
	public static final String OFFICIAL_URL = "feed/default";

	/** 第三方接口 */
	public static final String THIRDPART_URL = "direct_login";
	
	/** google接口 */
	public static final String GOOGLE_URL = "google";

	/** 计费点接口 */
	public static final String ORDER_URL = "submit";

	/** 第三方计费点接口 */
	public static final String THIRDCHARHE_URL = "";

	/** 第三方计费点接口 */
	public static final String THIRDPAYMENT_URL = "isMobileOpen2";

	/** 注册接口 */
	public static final String REGISTER_URL = "register";

	/** 找回密码接口 */
	public static final String RETRIEVE_URL = "findPwd.do";

	/** 联系客服接口 */
	public static final String CUSTOMER_URL = "toService.do";

	/** 排行榜 */
	public static final String GETACTIVITY_URL = "getActivity.do";

	/** 参与排行榜 */
	public static final String MODIFYACTIVITY_URL = "modifyActivity.do";

	/** facebook大厅 */
	public static final String FETCHFBGIFTLIST_URL = "fBGift/fetchFBGiftList.do";

	/** facebook大厅 */
	public static final String CREATEFBOPERATOR_URL = "fBOperator/createFBOperator.do";

	public static final String CREATEFBGIFTDONATE_URL = "fBGiftDonate/createFBGiftDonate.do";

	/** facebook大厅 */
	public static final String FETCHFBGETAWARDLIST_URL = "fBGetAward/fetchFBGetAwardList.do";

	/** facebook大厅 */
	public static final String COUNTINVITENUM_URL = "fBInvite/countInviteNum.do";

	/** facebook大厅 */
	public static final String ADDFBINVITE_URL = "fBInvite/addFBInvite.do";

	/** facebook大厅 */
	public static final String GETGETAWARDORDERID_URL = "fBGetAward/getGetAwardOrderId.do";

	/** facebook大厅 */
	public static final String GAINGETAWARDFINAL_URL = "fBGetAward/gainGetAwardFinal.do?";

	/** 案例底部浮动图 */
	public static final String FLOAT_VIEW_URL = "https://eventsapi.publisher.example/sdk/execute";
	
	/**游戏FAQ**/
	public static final String GAME_FAQ = "Faq";
	
	/**联系我们**/
	public static final String CONTACT_URL = "Faq/contactus";
	
	/**游戏Account**/
	public static final String PERFECT_INFO = "Account";
	
	/**上传广告参数**/
	public static final String UPLOAD_AD_PARAMS = "https://mtechboss.publisher.example/index.php?c=gameParams-checkParams&a=receiveParams";
	/**客服中心url**/
	public static final String CUSTOM_CENTER = "SupportOrder/create";

	/** 获取好友昵称列表 */
	public static final String GET_FRIEND_LIST = "https://mfbapps.publisher.example/social/getfriendlist";

	/** 获取送礼状态 */
	public static final String INIT_STATUS = "https://mfbapps.publisher.example/social/initstatus";

	/** 确认接受礼物 */
	public static final String RECEIVE_GIFT = "https://mfbapps.publisher.example/social/receivegift";

	/** 送礼物 */
	public static final String SEND_GIFT = "https://mfbapps.publisher.example/social/sendgift";

	/**
	 * The five award-level names are distinct strings.
	 */
	public static final String AWARDLEVEL_ONE = "AwardlevelOne";

	public static final String AWARDLEVEL_TWO = "AwardlevelTwo";

	public static final String AWARDLEVEL_THREE = "AwardlevelThree";

	public static final String AWARDLEVEL_FOUR = "AwardlevelFour";

	public static final String AWARDLEVEL_FIVE = "AwardlevelFive";

	public static final String WEB_TYPE = "webview_type";

	/** 检查帐号是否绑定 */
	public static final String CHECK_BIND_URL = "check_bind";
	
}
