package com.syrorex.plugin;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.syrorex.webapp.system.resource.SwingVariable;

/**
 * Links the site's user to the app: the id is stored and applied with resetDataByUserData.
 */
public class SwingLoginPluginModule {

	public void loginExternalUser(Context context, String id, String userName, String appKey) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SwingVariable.ID_PROPERTY, id).apply();
		SwingVariable.resetDataByUserData(context);
	}

	public void logoutExternalUser(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(SwingVariable.ID_PROPERTY).remove(SwingVariable.ID_DB_ID_PROPERTY).apply();
		SwingVariable.resetDataByUserData(context);
	}
}
