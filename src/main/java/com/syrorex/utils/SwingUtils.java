package com.syrorex.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.syrorex.webapp.activity.WebActivity;

public class SwingUtils {

	/** "true" or "false": whether the app may post notifications. */
	public static String isNotificationEnabled(Context context) {
		return String.valueOf(context.getSystemService(NotificationManager.class).areNotificationsEnabled());
	}

	/** Android's notification settings for this app. */
	public static void goToNotificationSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		context.startActivity(intent);
	}

	/** The app's own push setting. */
	public static void goToNotificationSettingInApp(Context context) {
		if (context instanceof WebActivity) {
			((WebActivity) context).goToSetting();
		}
	}
}
