/*
 * Holds the app's shared configuration as static constants and mutable static flags, and builds
 * server URLs from fixed hosts or from the web server URL held by SwingSingleton.
 * resetDataByUserData reads the default SharedPreferences to override the toolbar, top-button and
 * notification flags, picks PT_TYPE, and stores the saved user (or a guest) in SwingSingleton.
 * enablePush and disablePush write the same notification switch key that resetDataByUserData
 * reads, and toggle OneSignal push. All state is static and unsynchronized, so flags reflect
 * stored preferences only after resetDataByUserData has run.
 */
package com.syrorex.webapp.system.resource;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.model.UserInfoModel;

public class SwingVariable {
	public static final String MAIN_CONTEXT_SERVER_URL = "www.swing2app.co.kr/";
	/**
	 * Built by plain concatenation, so the API base is the main host followed directly by this
	 * path segment; callers of getSwingAPIServerHttpUrl must supply their own leading slash.
	 */
	public static final String MOBILE_CONTEXT_SERVER_URL = MAIN_CONTEXT_SERVER_URL + "v2_2015_11_21";
	public static final String APP_ID = "YOUR_APP_ID"; // AppId
	public static final String DEVICE_TOKEN = "";
	public static final String ID_PROPERTY = "user_id";
	public static final String ID_DB_ID_PROPERTY = "user_db_id";
	public static final String SERVER_URL_PROPERTY = "server_url"; // 서버경로 정보를 저장하기 위한 정보
	public static final String APP_NAME_PROPERTY = "app_name";
	public static final String APP_URL_PROPERTY = "app_url";
	public static final String PUSH_PROPERTY = "push";
	public static final String ADMIN_IMAGE_URL_PROPERTY = "admin_image_url";
	public static final String APP_INSTALL_DATE_PROPERTY = "app_install_date";
	public static final String DEFAULT_IDTYPE = "I";
	public static final String GUEST_ID = "GUEST";
	public static final String GUEST_PW = "password";
	public static final String TMP_PW = "@wd";
	public static final String GUEST_NICK = "손님";
	public static final String PRODUCT_TYPE = "T"; // 제품유형
	public static final String BODY_COLOR = "BASE_COLOR";
	
	public static String CERTIFICATE_SHA1 = "5BB4292481CFA1711A544D553C44FFBAEC253D10";
	public static String ANDROID_ID = "";
	public static String ANDROID_PACKAGE_NAME = "";
	public static String INIT_LOAD_URL = null;
	public static String WEBVIEW_FIRST_RUN_SRC = "https://www.news-portal.example";
	public static String WEBVIEW_LOAD_SRC = "https://www.news-portal.example";
	public static boolean IS_PERMERNENT = false;
	public static boolean IS_WEBVIEW_ONLY = false;
	public static boolean IS_CKWEBVIEW = false;
	public static boolean IS_GLOBAL_APP = true;
	public static boolean IS_FIRST_RUN = false;
	/**
	 * Each flag compares two literals, so its starting value is fixed at class load:
	 * "true".equals("true") gives true and "true".equals("false") gives false; the fields are not
	 * final, so code can still reassign them.
	 */
	public static boolean IS_CHECK_ROOTING = "true".equals("true");
	public static boolean IS_AD_CONFIG = "true".equals("false");
	public static boolean IS_PERMISSION_DIALOG = "true".equals("true");
	public static boolean IS_GPS_LOCATION_ACCESS = "true".equals("true");
	public static boolean IS_INIT_PER_LOCATION = "true".equals("false");
	public static boolean IS_INIT_PER_EXT_STORAGE = "true".equals("false");
	public static boolean IS_INIT_PER_CAM = "true".equals("false");
	public static boolean IS_INAPP_USE = "true".equals("true");
	public static boolean IS_SHOW_FOREGROUND = true;        //Notification running
	/**
	 * Same literal pattern with Y and N: autohide toolbar, hide toolbar and top button start
	 * false, while pull-to-refresh and system font size start true.
	 */
	public static boolean IS_AUTOHIDE_TOOLBAR = "Y".equals("N");        //show autohide toolbar
	public static boolean IS_HIDE_TOOLBAR = "N".equals("Y");        	//show hide toolbar
	public static boolean IS_SHOW_TOPBUTTON = "Y".equals("N");       //show topButton
	public static boolean IS_USE_PULL_TO_REFRESH = "Y".equals("Y");   //여부 'Y'or'N'
	public static boolean IS_SHOW_BANNER_AD = false;
	public static boolean IS_SHOW_INIT_AD = false;
	public static boolean IS_NOTIFICATION_SETTING  = true;
	public static boolean IS_USE_SYSTEM_FONT_SIZE = "Y".equals("Y");   //System Font size
	/**
	 * Comparing "Y" with an empty string, so this starts false.
	 */
	public static boolean Test = "Y".equals("");
	public static final Boolean IS_USE_LOCATION_PERMISSION = false;
	public static final String PROJECT_ID = "YOUR_PROJECT_ID";
	public static int IS_SIGNED = 1;
	public static boolean IS_BADGE = true;
	public static String PT_TYPE = "M_pt_v3_pushOnly";

	public static final String USER_AGENT = "/Hustay.Swing.AND"; //접미사
	
	/**
	 * MAIN_CONTEXT_SERVER_URL already ends with a slash, so strProgUrl should not start with one.
	 */
	public static String getSwingContextServerHttpUrl(String strProgUrl) {
		return "https://" + SwingVariable.MAIN_CONTEXT_SERVER_URL+strProgUrl;
	}

	public static String getSwingAPIServerHttpUrl(String strProgUrl) {
		return "https://" + SwingVariable.MOBILE_CONTEXT_SERVER_URL+strProgUrl;
	}
	
	/**
	 * Reads the singleton on every call, so the result follows whatever web server URL it
	 * currently holds.
	 */
	public static String getServerHttpUrl() {
		return SwingSingleton.getInstance().getWebServerUrl();
	}
	
	public static String getServerHttpUrl(String strProgUrl) {
		// strProgUrl must be non-null and non-empty, or charAt(0) throws. Either form joins with
		// one slash: "api/list" and "/api/list" both give base + "/api/list".
		if(strProgUrl.charAt(0)=='/') {
			return getServerHttpUrl()+strProgUrl;
		}else {
			return getServerHttpUrl()+"/"+strProgUrl;
		}
	}
	
	/**
	 * Rebuilds runtime flags and the current user from stored preferences; the flags it sets are
	 * overwritten on each call.
	 */
	public static void resetDataByUserData( Context context ) {
		String strToolbarValue = PreferenceManager.getDefaultSharedPreferences(context).getString("ToolbarData", "");
		String strTopButtonValue = PreferenceManager.getDefaultSharedPreferences(context).getString("TopButton", "");
		String strNotificationValue = PreferenceManager.getDefaultSharedPreferences(context).getString("Notification_switch_data", "enable");
		// enablePush stores "enabled", the default is "enable"
		IS_NOTIFICATION_SETTING = strToolbarValue ==null ? IS_NOTIFICATION_SETTING : (strNotificationValue.equals("enable") || strNotificationValue.equals("enabled"));
		// Both toolbar flags come from the same stored value, so a set value makes at most one
		// true: "hide_true" hides, "auto_hide_true" auto-hides, and an empty value keeps the
		// current flags.
		IS_HIDE_TOOLBAR = strToolbarValue ==null || "".equals(strToolbarValue) ? IS_HIDE_TOOLBAR : strToolbarValue.equals("hide_true");
		IS_AUTOHIDE_TOOLBAR = strToolbarValue ==null || "".equals(strToolbarValue) ? IS_AUTOHIDE_TOOLBAR : strToolbarValue.equals("auto_hide_true");
		// Inverted: only "hide_true" turns the top button off; any other non-empty value shows it.
		IS_SHOW_TOPBUTTON = strTopButtonValue ==null || "".equals(strTopButtonValue) ? IS_SHOW_TOPBUTTON : !strTopButtonValue.equals("hide_true");

		// Runs after the preference reads, so web-view-only mode forces the toolbar hidden
		// whatever the user stored.
		if (IS_WEBVIEW_ONLY) {
			IS_HIDE_TOOLBAR = true;
			SwingVariable.PT_TYPE = "M_pt_v3_webview";
		} else
			SwingVariable.PT_TYPE = "M_pt_v3_pushOnly";

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setUserId(pref.getString(ID_PROPERTY, null));
		userInfo.setUserDbId(pref.getString(ID_DB_ID_PROPERTY, null));

		// SwingSingleton에 user정보 setting
		String userId = userInfo.getUserId();
		// With no stored user id the guest id is used and any stored db id is dropped, so the
		// guest identity never carries a db id.
		if(userId==null || "".equals(userId)) {
			userId = GUEST_ID;
			userInfo.setUserDbId(null);
		}
		userInfo.setUserId(userId);
		SwingSingleton.getInstance().setUserInfoModel(userInfo);
	}

	public static void enablePush(Context context) {
		//1. Sharedpref enable
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "enabled").apply();
		IS_NOTIFICATION_SETTING = true;
		// Passing false to OneSignal's disablePush turns push back on at the SDK level.
		OneSignal.disablePush(false);
	}

	public static void disablePush(Context context) {
		//1. Sharedpref disable
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "disabled").apply();
		IS_NOTIFICATION_SETTING = false;
		OneSignal.disablePush(true);
	}

	public static String getUserAgent(){
		// With the shown constants this yields "/Hustay.Swing.AND.YOUR_APP_ID".
		return SwingVariable.USER_AGENT + "." + SwingVariable.APP_ID;
	}



}
