/*
 * Persists SDK settings in three places. Plain values such as device ids, flags, server code and
 * reward keys go to the default SharedPreferences through matching set/get pairs that commit
 * synchronously. The remembered password and user name go to one lazily created SecurePreferences
 * instance held in a static field. The saved-account list lives in a SecurePreferences store over
 * Constant.SETTINGS_FILE, reached only through getAccountPreferences, which first moves any
 * plaintext copy of the list into it. That list is one comma-joined string of escaped account and
 * password pairs, newest first, capped at LIMIT_ACCOUNTS entries.
 */
package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.securepreferences.SecurePreferences;
import com.qualevel.gm99.crop.data.UserType;

public class ApplicationPrefUtils {
	private static final String TAG = "ApplicationPrefUtils";

	/**
	 * Shared by the four remember-password and remember-user methods and built by whichever of
	 * them runs first. The constructor arguments of that first call, PREFIX_PASSWORD or
	 * PREFIX_USERNAME, are the ones every later call reuses for the life of the process.
	 */
	private static SecurePreferences securePreferences = null;

	// 密码
	private static final String PREFIX_PASSWORD = "PASSWORD";
	// 用户名
	private static final String PREFIX_USERNAME = "USERNAME";
	// 用户类型
	private static final String PREFIX_USERTYPE = "USERTYPE";
	// 自动登陆标志
	private static final String PREFIX_AUTOLOGINFLAG = "AUTOLOGIN";
	// android id
	private static final String PREFIX_ANDROIDID = "ANDROIDID";
	// 加密的android id
	private static final String PREFIX_UNENCRYPTION_ANDROIDID = "UEANDROIDID";
	// google play id
	private static final String PREFIX_GOOGLE_ID = "ADID";
	// IMEI
	private static final String PREFIX_IMEI = "IMEI";
	// 第一次启动标志
	private static final String PREFIX_FIRSTSTART = "FIRST_START";
	// 第一次启动时间
	private static final String PREFIX_FIRSTSTART_TIME = "FIRST_START_TIME";
	// 设备型号
	private static final String PREFIX_DEVICE_TYPE = "DEVICE_TYPE";
	// 记录信息是否要上报
	private static final String PREFIX_RECORD = "RECORD_INFO_UP";
	// 3天留存上报标志
	private static final String PREFIX_RETENTION_3 = "RATE3DAY_FLAG";
	// 服务器代码
	private static final String PREFIX_SERVERCODE = "SERVER_CODE";
	// 玩家当前所在服务器等级
	private static final String PREFIX_USERLEVEL = "USER_LEVEL";
	// 记住账号标志
	private static final String PREFIX_REMEMBER_ACCOUNT = "remember_account";
	// 隐私政策弹窗状态
	private static final String PREFIX_PRIVICY_STATUS = "PROVICY_STATUS";
	// 发布平台
	private static final String PREFIX_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";
	// za开启状态
	private static final String PREFIX_ZA_STATUS = "ZA_STATUS";
	//特殊渠道字段
	private static final String PREFIX_REWARD_STATUS = "REWARD_STATUS";

	/**
	 * Key under which setItemKey stores the item key in the default preferences.
	 */
	private static final String PREFIX_ITEM_KEY = "ITEM_KEY";
	//特殊渠道字段
	private static final String PREFIX_REWARD_KEY_STATUS = "REWARD_KEY_STATUS";

	/**
	 * Key under which setRewardName stores the display name; the stored key string is
	 * "REWARD_NAME".
	 */
	private static final String PREFIX_REWARD_NAME_STATUS = "REWARD_NAME";
	//已保存账号列表的键（加密保存），内容为 账号,密码,账号,密码,...，各项中的 % 与 , 写作 %25 与 %2C
	private static final String KEY_ACCOUNTS = "accounts";
	//保存账号列表的条目上限（账号与密码各占一项）
	private static final int LIMIT_ACCOUNTS = 10;

	/**
	 * Puts the prefix before the account name, so prefix "PASSWORD" and account "bob" give the key
	 * "PASSWORDbob".
	 */
	private static String makeAccountSpecificPrefKey(String accountName,
			String prefix) {
		return prefix + accountName;
	}

	/**
	 * Every plain setter and getter goes through here, so they all read and write the app's
	 * default preferences file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 已保存账号列表的加密存储；旧版明文保存的列表先移入其中 */
	private static SharedPreferences getAccountPreferences(Context context) {
		// The plaintext list is read from the same settings file that the encrypted store below is
		// opened on.
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences secure = new SecurePreferences(context.getApplicationContext(), KEY_ACCOUNTS, Constant.SETTINGS_FILE);
		String plain = sp.getString(KEY_ACCOUNTS, null);
		// The plaintext key is removed only after the encrypted write commits. If that commit
		// fails, the plain copy stays and the move is tried again on the next call; if it
		// succeeds, later calls find nothing to move.
		if (plain != null && secure.edit().putString(KEY_ACCOUNTS, plain).commit()) {
			sp.edit().remove(KEY_ACCOUNTS).commit();
		}
		return secure;
	}

	public static void setDeviceType(Context context, String phoneModel){
		SharedPreferences sp = getSharedPreferences(context);
		// commit() writes synchronously before returning; every plain setter in this class follows
		// the same pattern.
		sp.edit().putString(PREFIX_DEVICE_TYPE, phoneModel).commit();
	}
	
	public static String getDeviceType(Context context){
		return getSharedPreferences(context).getString(PREFIX_DEVICE_TYPE, null);
	}

	/**
	 * 保存 GooglePlay 广告ID
	 * @param gpid
	 */
	public static void setGoogleAdveriseId(Context context,String gpid){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_GOOGLE_ID, gpid).commit();
	}
	public static String getGoogleAdveriseId(Context context){
		// Returns null until a value has been stored; the other plain string getters here default
		// to null the same way.
		return getSharedPreferences(context).getString(PREFIX_GOOGLE_ID, null);
	}

	/**
	 *  保存加密的AndroidId
	 * @param context
	 * @param ueAndroidId
	 */
	public static void setUEAndroidId(Context context,String ueAndroidId){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_UNENCRYPTION_ANDROIDID, ueAndroidId).commit();
	}
	/**
	 *  获取加密的AndroidId
	 * @return
	 */
	public static String getUEAndroidId(Context context){
		return getSharedPreferences(context).getString(PREFIX_UNENCRYPTION_ANDROIDID, null);
	}

	/**
	 *  保存AndroidId
	 * @param context
	 * @param AndroidId
	 */
	public static	void setAndroidId(Context context,String AndroidId){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_ANDROIDID, AndroidId).commit();
	}
	/**
	 *  获取AndroidId
	 * @return
	 */
	public static	String getAndroidId(Context context){
		return getSharedPreferences(context).getString(PREFIX_ANDROIDID, null);
	}

	/**
	 * 保存IMEI
	 * @param context
	 * @param IMEI
	 */
	public static	void setDeviceIMEI(Context context,String IMEI){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_IMEI, IMEI).commit();
	}
	/**
	 *  获取IMEI
	 * @param context
	 */
	public static	String getDeviceIMEI(Context context){
		return getSharedPreferences(context).getString(PREFIX_IMEI, null);
	}


	/**
	 * 设置首次启动标志，true:首次启动；false：不是首次启动
	 * @param context
	 * @param isFirst
	 */
	public static	void setFirstStartFlag(Context context,boolean isFirst){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_FIRSTSTART, isFirst).commit();
	}

	/**
	 * 获取首次启动标志，true:首次启动；false：不是首次启动
	 * @param context
	 */
	public static	boolean getFirstStartFlag(Context context){
		// With no stored value this reports false, so a fresh install reads as not a first start
		// until setFirstStartFlag(context, true) has been called.
		return getSharedPreferences(context).getBoolean(PREFIX_FIRSTSTART, false);
	}
	/**
	 * 设置首次启动时间
	 * @param context
	 * @param firstRuntime
	 */
	public static	void setFirstStartTime(Context context,String firstRuntime){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_FIRSTSTART_TIME, firstRuntime).commit();
	}

	/**
	 * 获取首次启动时间
	 * @param context
	 */
	public static	String getFirstStartTime(Context context){
		return getSharedPreferences(context).getString(PREFIX_FIRSTSTART_TIME, null);
	}
	/**
	 * 设置初始化信息上报是否发送成功
	 * @param context
	 * @param sendFlag
	 */
	public static	void setPREFIX_RECORD(Context context,boolean sendFlag){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_RECORD, sendFlag).commit();
	}

	/**
	 * 获取初始化信息上报是否发送成功
	 * @param context
	 */
	public static	boolean getPREFIX_RECORD(Context context){
		// Unlike the other flags this one defaults to true, so an absent value reads as already
		// sent.
		return getSharedPreferences(context).getBoolean(PREFIX_RECORD, true);
	}

	/**
	 * 设置N天留存 ，上报标志
	 * @param context
	 * @param sendFlag
	 */
	public static	void setRATE3DAY_FLAG(Context context,boolean sendFlag){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_RETENTION_3, sendFlag).commit();
	}

	/**
	 * 获取N天留存上报标志
	 * @param context
	 */
	public static	boolean getRATE3DAY_FLAG(Context context){
		return getSharedPreferences(context).getBoolean(PREFIX_RETENTION_3, false);
	}

	public static void setServerCode(Context context,String serverCode){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_SERVERCODE, serverCode).commit();
	}
	public static String getServerCode(Context context){
		return getSharedPreferences(context).getString(PREFIX_SERVERCODE, null);
	}

	/**
	 * Reads and writes the same PREFIX_SERVERCODE key as setServerCode and getServerCode, so the
	 * two pairs are interchangeable and each overwrites the other's value.
	 */
	public static void setSID(Context context,String serverCode){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_SERVERCODE, serverCode).commit();
	}
	public static String getSID(Context context){
		return getSharedPreferences(context).getString(PREFIX_SERVERCODE, null);
	}


	public static void setUserLevel(Context context,int userLevel){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putInt(PREFIX_USERLEVEL, userLevel).commit();
	}
	public static int getUserLevel(Context context){
		// Returns 0 when no level has been stored.
		return getSharedPreferences(context).getInt(PREFIX_USERLEVEL, 0);
	}
	/**
	 * 设置记住密码数据
	 * @param context
	 *            上下文环境
	 * @param password
	 *            密码
	 */
	public static void setRememberPwdData(Context context, String password) {
		if (securePreferences == null)
			securePreferences = new SecurePreferences(context.getApplicationContext(), PREFIX_PASSWORD,
					"");
		SharedPreferences.Editor secureEditor = securePreferences.edit();
		secureEditor.putString(PREFIX_PASSWORD, password);
		secureEditor.commit();
	}

	/**
	 * 获取记住密码数据
	 * @param context 上下文环境
	 * @return 密码
	 */
	public static String getRememberPwdData(Context context, String password) {
		if (securePreferences == null)
			securePreferences = new SecurePreferences(context.getApplicationContext(), PREFIX_PASSWORD,
					"");
		// Returns an empty string, not null, when no password has been saved.
		return securePreferences.getString(PREFIX_PASSWORD, "");
	}

	/**
	 * 保存用户信息数据
	 * @param context 上下文环境
	 * @param userName 用户名
	 */
	public static void setRememberUserData(Context context, String userName) {
		if (securePreferences == null)
			securePreferences = new SecurePreferences(context.getApplicationContext(), PREFIX_USERNAME, "");
		SharedPreferences.Editor secureEditor = securePreferences.edit();
		secureEditor.putString(PREFIX_USERNAME, userName);
		secureEditor.commit();
	}

	/**
	 * 获取用户信息数据
	 * @param context 上下文环境
	 * @return 用户名
	 */
	public static String getRememberUserData(Context context, String userName) {
		if (securePreferences == null)
			securePreferences = new SecurePreferences(context.getApplicationContext(), PREFIX_USERNAME, "");
		// Returns an empty string, not null, when no user name has been saved.
		return securePreferences.getString(PREFIX_USERNAME, "");
	}

	/**
	 * 设置用户类型
	 * @param context 上下文环境
	 * @param usertype 用户类型
	 */
	public static void setUserType(Context context, String usertype) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_USERTYPE, usertype).commit();
	}
	
	/**
	 * 获取用户类型
	 * @param context 上下文环境
	 * @param usertype 未使用
	 */
	public static UserType getUserType(Context context, String usertype) {
		SharedPreferences sp = getSharedPreferences(context);
		// A missing value falls back to the string form of UserType.NORMAL_TYPE, which
		// UserType.toUserType then turns back into a UserType.
		return UserType.toUserType(sp.getString(PREFIX_USERTYPE, UserType.NORMAL_TYPE.toString()));
	}

	/**
	 * 设置自动登陆标志
	 * @param context 上下文环境
	 * @param autologin 自动登陆标志
	 */
	public static void setAutoLoginFlag(Context context,
			boolean autologin) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_AUTOLOGINFLAG, autologin).commit();
	}
	/**
	 * 获取自动登陆标志
	 * @param context 上下文环境
	 * @param userName 未使用
	 */
	public static boolean getAutoLoginFlag(Context context, String userName) {
		return getSharedPreferences(context).getBoolean(PREFIX_AUTOLOGINFLAG,false);
	}

	/**
	 * 设置记住账号
	 * @param context
	 * @param isRemember
	 */
	public static void setRememberAccount(Context context, Boolean isRemember){
		SharedPreferences sp = getSharedPreferences(context);
		// isRemember is auto-unboxed for putBoolean, so passing null throws NullPointerException.
		sp.edit().putBoolean(PREFIX_REMEMBER_ACCOUNT, isRemember).commit();
	}

	/**
	 * 获取记住账号信息
	 * @param context
	 * @return
	 */
	public static boolean getRememberAccount(Context context){
		return getSharedPreferences(context).getBoolean(PREFIX_REMEMBER_ACCOUNT, false);
	}

	/**
	 * Puts the pair at the front of the list unless an entry with the same account name already
	 * exists. In that case nothing changes and the stored password is not replaced. account and
	 * pwd must be non-null, because replace is called on both.
	 */
	public static void addAccountInfo(Context context, String account, String pwd){
		SharedPreferences sp = getAccountPreferences(context);
		// Percent is escaped before comma. Escaping the comma first would turn the % of each %2C
		// into %25: "a,b" would be stored as "a%252Cb" and decode to "a%2Cb".
		account = account.replace("%", "%25").replace(",", "%2C");
		pwd = pwd.replace("%", "%25").replace(",", "%2C");
		String orginal = sp.getString(KEY_ACCOUNTS, null);
		SharedPreferences.Editor editor = sp.edit();
		int i = 0;
		boolean isExist = false;
		if (orginal != null) {//曾经添加过记录
			// split drops trailing empty strings, so the stored trailing comma adds no element.
			// For example, "u1,p1,u2,p2," gives four entries, with the accounts at even indices.
			String[] aInfoArray = orginal.split(",");
			for (i = 0; i < aInfoArray.length; i+=2) {
				if (aInfoArray[i].equals(account)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {//不存在才添加
				// length counts entries, not pairs, so fewer than 10 means at most four pairs so
				// far, and the new pair is simply prepended.
				if (aInfoArray.length < LIMIT_ACCOUNTS) {
					orginal = account + "," + pwd + ","+ orginal;
					editor.putString(KEY_ACCOUNTS, orginal);
				} else {
					// With ten or more entries, the new pair is followed by only the first eight
					// old entries, which are the four newest pairs. An old list P1..P5 therefore
					// becomes new,P1..P4, and the list holds five pairs again.
					StringBuffer sb = new StringBuffer();
					sb.append(account).append(",");
					sb.append(pwd).append(",");
					for (i = 0; i < LIMIT_ACCOUNTS-2; i++) {
						sb.append(aInfoArray[i]).append(",");
					}
					editor.putString(KEY_ACCOUNTS, sb.toString());
				}
			}
		} else {
			editor.putString(KEY_ACCOUNTS, account + "," + pwd + ",");
		}
		// When the account already exists, the editor holds no changes and this commit writes
		// nothing new.
		editor.commit();
	}
	
	/**
	 * Rebuilds the list without every pair whose account equals the escaped name, keeping the rest
	 * in order. The escaping matches addAccountInfo, so the comparison is made on the stored form.
	 */
	public static void delAccountInfo(Context context, String account){
		SharedPreferences sp = getAccountPreferences(context);
		account = account.replace("%", "%25").replace(",", "%2C");
		String orginal = sp.getString(KEY_ACCOUNTS, null);
		SharedPreferences.Editor editor = sp.edit();
		int i = 0;
		if (orginal != null) {//曾经添加过记录
			String[] aInfoArray = orginal.split(",");
			// A list with fewer than two entries is left untouched. Removing the last pair stores
			// an empty string rather than deleting the key.
			if (aInfoArray.length > 1) {
				StringBuffer sb = new StringBuffer();
				for (i = 0; i < aInfoArray.length; i+=2) {
					if (!aInfoArray[i].equals(account)) {
						sb.append(aInfoArray[i]).append(",");
						sb.append(aInfoArray[i+1]).append(",");
					}
				}
				editor.putString(KEY_ACCOUNTS, sb.toString());
				editor.commit();
			}
		}
	}
	/**
	 * Returns the list as a flat array alternating account and password, newest pair first, with
	 * the escapes undone, or null if nothing has ever been saved. A stored empty string, as left
	 * by delAccountInfo after the last pair is removed, yields an array holding one empty string.
	 */
	public static String[] getAccountInfo(Context context){
		SharedPreferences sp = getAccountPreferences(context);
		String accountInfo = sp.getString(KEY_ACCOUNTS, null);
		if(accountInfo != null) {
			String[] aInfoArray = accountInfo.split(",");
			for (int i = 0; i < aInfoArray.length; i++)
				aInfoArray[i] = aInfoArray[i].replace("%2C", ",").replace("%25", "%");
			return aInfoArray;
		} else
			return null;
	}

	public static String getPublishPlatform(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		// Returns null when no platform has been stored; the boolean getters below all default to
		// false.
		return  sp.getString(PREFIX_PUBLISH_PLATFORM,null);
	}

	public static void setPublishPlatform(Context context,String publishPlatform){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_PUBLISH_PLATFORM, publishPlatform).commit();
	}

	public static boolean getPrivacyStatus(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		return  sp.getBoolean(PREFIX_PRIVICY_STATUS,false);
	}
	public static void setPrivacyStatus(Context context,boolean status){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_PRIVICY_STATUS,status).commit();
	}

	public static boolean getZAStatus(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		return  sp.getBoolean(PREFIX_ZA_STATUS,false);
	}
	public static void setZAStatus(Context context,boolean status){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_ZA_STATUS,status).commit();
	}

	public static boolean getRewardStatus(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		return  sp.getBoolean(PREFIX_REWARD_STATUS,false);
	}
	public static void setRewardStatus(Context context,boolean status){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_REWARD_STATUS,status).commit();
	}

	/**
	 * 保存商品的key
	 * @param context
	 * @param itemKey
	 */
	public static void setItemKey(Context context,String itemKey){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_ITEM_KEY, itemKey).commit();
	}

	/**
	 * 获取商品KEY
	 * @param context
	 */
	public static	String getItemKey(Context context){
		return getSharedPreferences(context).getString(PREFIX_ITEM_KEY, null);

	}


	/**
	 * 保存奖励的key
	 * @param context
	 * @param rewardKey
	 */
	public static void setRewardKey(Context context,String rewardKey){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_REWARD_KEY_STATUS, rewardKey).commit();
	}

	/**
	 * 获取奖励的key
	 * @param context
	 */
	public static	String getRewardKey(Context context){
		return getSharedPreferences(context).getString(PREFIX_REWARD_KEY_STATUS, null);

	}

	/**
	 * 保存奖励的名字
	 * @param context
	 * @param displayName
	 */
	public static void setRewardName(Context context,String displayName){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_REWARD_NAME_STATUS, displayName).commit();
	}

	/**
	 * 获取奖励的名字
	 * @param context
	 */
	public static	String getRewardName(Context context){
		return getSharedPreferences(context).getString(PREFIX_REWARD_NAME_STATUS, null);

	}

}
