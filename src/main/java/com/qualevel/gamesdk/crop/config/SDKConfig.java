/*
 * Compile-time constants identifying the game and the keys and ids for each third-party service it
 * uses: passport and secret keys, a Google API key, Chartboost, AdWords install and purchase
 * conversions, AppsFlyer, InMobi, Google Analytics and Facebook. Every value is a public static
 * final String, so changing one means rebuilding. ADWORDS_APP_INSTALL_VALUE is a decimal amount
 * held as text.
 */
package com.qualevel.gamesdk.crop.config;

public class SDKConfig {

	public static final String GAMECODE="qyj";
	/**游戏唯一标识*/
	public static final String PRODUCTID="23";
	/**打包方式*/
	public static final String PTCODE="gm99";
	/**加密串*/
	public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
	/**秘钥值*/
	public static final String SECRETKEY = "YOUR_SECRET_KEY";
	
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    
    //Chartboost
    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";
    //AdWords
    public static final String ADWORDS_APP_ID = "YOUR_ADWORDS_APP_ID";
    public static final String ADWORDS_APP_INSTALL_LABEL = "YOUR_ADWORDS_APP_INSTALL_LABEL";
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";
    public static final String ADWORDS_PURCHASE_LABEL = "YOUR_ADWORDS_PURCHASE_LABEL";
    //AppsFlyer
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    //InMobi
    public static final String INMOBI_APP_ID = "";
    public static final String LOCATION = "";
    //Google Analytics
    public static final String GA_USER_ID = "YOUR_GA_TRACKING_ID";
    //Facebook
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
}
