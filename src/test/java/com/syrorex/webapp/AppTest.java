/*
 * Checks the started app: the home page and the bridge, how resetDataByUserData turns stored
 * preferences into SwingVariable flags and the singleton's user, the URL builders, login and
 * logout through the bridge, and that push state persists.
 */
package com.syrorex.webapp;

import static com.syrorex.webapp.system.resource.SwingVariable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.SwingSingleton;

import org.junit.Test;

public class AppTest extends StartedApp {

	@Test
	public void startLoadsTheHomePageWithTheBridge() {
		assertEquals(WEBVIEW_LOAD_SRC, shadowOf(webView).getLastLoadedUrl());
		assertNotNull(bridge);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// SwingWebViewControl appends this suffix to the default user agent.
		assertTrue(webView.getSettings().getUserAgentString().endsWith("/Hustay.Swing.AND.YOUR_APP_ID"));
		assertEquals(activity.getPackageName(), ANDROID_PACKAGE_NAME);
	}

	@Test
	public void resetDataByUserDataAppliesStoredValues() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// nothing stored: the flags keep their values, push is on, the user is the guest with no db id
		IS_HIDE_TOOLBAR = true;
		IS_SHOW_TOPBUTTON = false;
		// A db id stored on its own is ignored; it is applied only together with a stored id, as
		// the second reset shows.
		prefs.edit().putString(ID_DB_ID_PROPERTY, "7").commit();
		resetDataByUserData(activity);
		assertTrue(IS_HIDE_TOOLBAR);
		assertFalse(IS_SHOW_TOPBUTTON);
		assertTrue(IS_NOTIFICATION_SETTING);
		UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
		assertEquals(GUEST_ID, user.getUserId());
		assertNull(user.getUserDbId());

		// "auto_hide_true" clears hide and sets auto-hide, "show" shows the top button, and
		// "disabled" turns push off.
		prefs.edit().putString("ToolbarData", "auto_hide_true").putString("TopButton", "show")
				.putString("Notification_switch_data", "disabled").putString(ID_PROPERTY, "kim").commit();
		resetDataByUserData(activity);
		assertFalse(IS_HIDE_TOOLBAR);
		assertTrue(IS_AUTOHIDE_TOOLBAR);
		assertTrue(IS_SHOW_TOPBUTTON);
		assertFalse(IS_NOTIFICATION_SETTING);
		user = SwingSingleton.getInstance().getUserInfoModel();
		assertEquals("kim", user.getUserId());
		assertEquals("7", user.getUserDbId());

		// webview-only mode hides the toolbar whatever is stored
		IS_WEBVIEW_ONLY = true;
		// These flags are static and shared with later tests, so webview-only mode is switched
		// back off even when an assertion fails.
		try {
			resetDataByUserData(activity);
			assertTrue(IS_HIDE_TOOLBAR);
			assertEquals("M_pt_v3_webview", PT_TYPE);
		} finally {
			IS_WEBVIEW_ONLY = false;
		}
	}

	@Test
	public void urlBuilders() {
		assertEquals("https://www.swing2app.co.kr/a", getSwingContextServerHttpUrl("a"));
		assertEquals("https://www.swing2app.co.kr/v2_2015_11_21/a", getSwingAPIServerHttpUrl("/a"));
		assertEquals(WEBVIEW_LOAD_SRC, getServerHttpUrl());
		assertEquals(WEBVIEW_LOAD_SRC + "/a", getServerHttpUrl("a"));
		// With or without a leading slash, exactly one slash joins the path to the base.
		assertEquals(WEBVIEW_LOAD_SRC + "/a", getServerHttpUrl("/a"));
	}

	@Test
	public void doLoginThenDoLogout() {
		bridge.doLogin("kim", "Kim");
		assertEquals("kim", SwingSingleton.getInstance().getUserInfoModel().getUserId());
		bridge.doLogout();
		assertEquals(GUEST_ID, SwingSingleton.getInstance().getUserInfoModel().getUserId());
		// Logout removes the stored id, so a later reset gives the guest.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(ID_PROPERTY));
	}

	@Test
	public void inactivePushThenActivePushOutliveARestart() {
		bridge.inactivePush();
		assertFalse(IS_NOTIFICATION_SETTING);
		// The reset reads push state back from preferences, so a value set through the bridge
		// outlives a restart.
		resetDataByUserData(activity);
		assertFalse(IS_NOTIFICATION_SETTING);
		bridge.activePush();
		assertTrue(IS_NOTIFICATION_SETTING);
		resetDataByUserData(activity);
		assertTrue(IS_NOTIFICATION_SETTING);
	}
}
