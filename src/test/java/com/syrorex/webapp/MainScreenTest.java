/*
 * Drives the bridge as the page would and checks what the activity then does: the URL shown,
 * history moves, started intents, dialogs and their clicks, stored preferences and the JavaScript
 * sent back to the page. Work that the bridge posts to the UI thread runs only when pageCallBack
 * idles the main looper, and several tests call it just for that.
 */
package com.syrorex.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceManager;

import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends StartedApp {

	private static final String PAGE_A = "https://www.news-portal.example/a";
	private static final String PAGE_B = "https://www.news-portal.example/b";

	/**
	 * Pops the next started intent, so each call gets a later one, or null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Always the latest dialog: after a click opens another one, a fresh call sees the new one.
	 */
	private ShadowAlertDialog shownDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void goHome() {
		webView.loadUrl(PAGE_A);
		bridge.goHome();
		pageCallBack();
		assertEquals(SwingVariable.WEBVIEW_LOAD_SRC, webView.getUrl());
	}

	@Test
	public void backForwardAndTheirChecksFollowTheHistory() {
		ShadowWebView history = shadowOf(webView);
		history.pushEntryToHistory(PAGE_A);
		history.pushEntryToHistory(PAGE_B);
		// History is A, B, home, with home current; two backs land on A.
		history.pushEntryToHistory(SwingVariable.WEBVIEW_LOAD_SRC);
		bridge.back();
		bridge.back();
		// the checks read the history on the UI thread, after the moves that the page asked first
		bridge.isCanBack();
		// A is the first entry, so there is nothing to go back to.
		assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"false\"}')", pageCallBack());
		assertEquals(PAGE_A, webView.getUrl());
		bridge.forward();
		pageCallBack();
		assertEquals(PAGE_B, webView.getUrl());
		// From B, forward reaches home, the last entry, so no forward remains.
		bridge.forward();
		bridge.isCanForward();
		assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanForward','{\"result\":\"false\"}')", pageCallBack());
	}

	@Test
	public void refreshReloadsThePageShownOnTheUiThread() {
		shadowOf(webView).pushEntryToHistory(PAGE_A);
		shadowOf(webView).pushEntryToHistory(PAGE_B);
		// The direct goBack makes A current before the bridge call.
		webView.goBack();
		bridge.refresh();
		// The reload is posted: none has run until pageCallBack idles the looper, then one has,
		// and A is still shown.
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		pageCallBack();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		assertEquals(PAGE_A, webView.getUrl());
	}

	@Test
	public void shareThePageShownOrAUrl() {
		bridge.doShare();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent, with the URL as its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SwingVariable.WEBVIEW_LOAD_SRC, send.getStringExtra(Intent.EXTRA_TEXT));
		bridge.doShareWithUrl(PAGE_A);
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(PAGE_A, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookmarkedPagesAreListedAndOpened() {
		webView.loadUrl(PAGE_A);
		bridge.doBookmark();
		webView.loadUrl(PAGE_B);
		bridge.doBookmark();
		bridge.goToBookmarkList();
		// The dialog has one item per bookmark, in the order saved; here the titles equal the
		// URLs.
		assertArrayEquals(new CharSequence[] {PAGE_A, PAGE_B}, shownDialog().getItems());
		shownDialog().clickOnItem(0);
		// Choosing item 0 loads the first bookmark's URL.
		assertEquals(PAGE_A, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void notificationListSendsTheChosenContentIntent() {
		Intent content = new Intent(Intent.ACTION_VIEW).setPackage("com.example.news");
		Notification notification = new Notification.Builder(activity, "news").setContentTitle("Breaking")
				.setContentIntent(PendingIntent.getActivity(activity, 0, content, PendingIntent.FLAG_IMMUTABLE)).build();
		// Posting with id 1 makes it an active notification, which the list reads.
		activity.getSystemService(NotificationManager.class).notify(1, notification);
		bridge.goToNotificationList();
		assertArrayEquals(new CharSequence[] {"Breaking"}, shownDialog().getItems());
		shownDialog().clickOnItem(0);
		// The chosen notification's content intent was started, matched here by its package.
		assertEquals("com.example.news", nextStarted().getPackage());
	}

	@Test
	public void settingsSwitchTurnsPushOffAndOn() {
		bridge.goToSetting();
		Switch pushSwitch = (Switch) shownDialog().getView();
		// Push is on when nothing is stored, so the switch starts checked.
		assertTrue(pushSwitch.isChecked());
		pushSwitch.setChecked(false);
		assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
		// Each toggle both sets the flag and stores "disabled" or "enabled".
		assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(activity).getString("Notification_switch_data", null));
		pushSwitch.setChecked(true);
		assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
		assertEquals("enabled", PreferenceManager.getDefaultSharedPreferences(activity).getString("Notification_switch_data", null));
	}

	private void chooseFromMenu(String item) {
		bridge.showMenu();
		// A click needs an index, so the label is looked up among the items; a missing label gives
		// -1.
		shownDialog().clickOnItem(Arrays.asList(shownDialog().getItems()).indexOf(item));
	}

	@Test
	public void menuItemsReachTheirActions() {
		webView.loadUrl(PAGE_A);
		chooseFromMenu("Add bookmark");
		chooseFromMenu("Home");
		assertEquals(SwingVariable.WEBVIEW_LOAD_SRC, shadowOf(webView).getLastLoadedUrl());
		chooseFromMenu("Bookmarks");
		// Only the bookmark added while A was shown is listed.
		assertArrayEquals(new CharSequence[] {PAGE_A}, shownDialog().getItems());
		chooseFromMenu("Share");
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		chooseFromMenu("Settings");
		assertTrue(shownDialog().getView() instanceof Switch);
	}

	@Test
	public void goToNotificationSettingOfTheSystemOrTheApp() {
		// "system" opens Android's notification settings for this package; "app" opens the in-app
		// push switch.
		bridge.goToNotificationSetting("system");
		Intent intent = nextStarted();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
		assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		bridge.goToNotificationSetting("app");
		assertTrue(shownDialog().getView() instanceof Switch);
	}

	@Test
	public void pageIsCalledBackWithWhatItAsked() {
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		bridge.isNotificationEnabled();
		// This result is the quoted string "false", while isFirstRun below sends a bare boolean.
		assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','{\"result\":\"false\"}')", pageCallBack());
		bridge.isFirstRun();
		assertTrue(pageCallBack().endsWith("'{\"result\":true}')"));
		// The first call records the run, so the second answers false.
		bridge.isFirstRun();
		assertTrue(pageCallBack().endsWith("'{\"result\":false}')"));
		bridge.getAppVersion();
		assertTrue(pageCallBack().contains("\"app_version\":\"1.0\""));
	}

	@Test
	public void openBrowserAndExternalOpenStartTheirIntents() {
		bridge.openBrowser(PAGE_A);
		Intent tab = nextStarted();
		assertEquals("com.android.chrome", tab.getPackage());
		assertEquals(PAGE_A, tab.getDataString());
		// The bridge builds a custom-tab intent for a fixed browser package, carrying the toolbar
		// color 0xFFFFFFFF.
		assertEquals(0xFFFFFFFF, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
		bridge.doExternalOpen(PAGE_B);
		Intent view = nextStarted();
		// doExternalOpen starts a plain ACTION_VIEW of the URL instead.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PAGE_B, view.getDataString());
	}

	@Test
	public void doExitAppFinishesTheActivity() {
		try {
			bridge.doExitApp();
		} catch (NoSuchMethodError e) {
			// System.runFinalizersOnExit is gone from the test's Java (see README)
		}
		// The activity is finishing even when the call threw, so the finish comes before the
		// failing step.
		assertTrue(activity.isFinishing());
	}
}
