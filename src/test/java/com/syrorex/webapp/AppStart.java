package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, with Robolectric as its host: builds WebActivity from the manifest, sets it up
 * and prints what it shows. With -Dcall=NAME (and -Darg=VALUE, or -Darg=A,B), the page then calls
 * that bridge method, and what the app did is printed. Not a test: surefire runs it only when named.
 */
public class AppStart extends StartedApp {

	@Test
	public void start() throws Exception {
		System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("user agent: " + webView.getSettings().getUserAgentString());
		System.out.println("bridge: " + SwingWebViewControl.JAVASCRIPT_INTERFACE_NAME);
		String call = System.getProperty("call");
		if (call == null) {
			return;
		}
		String arg = System.getProperty("arg");
		String[] args = arg == null ? new String[0] : arg.split(",");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		try {
			bridge.getClass().getMethod(call, types).invoke(bridge, (Object[]) args);
		} catch (InvocationTargetException e) {
			System.out.println("threw: " + e.getCause());
		}
		System.out.println("page called back: " + pageCallBack());
		System.out.println("page shown: " + webView.getUrl());
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("started: " + (started == null ? null : started.toUri(0)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			ShadowAlertDialog shown = shadowOf(dialog);
			System.out.println("dialog: " + shown.getTitle() + " " + (dialog.getListView() == null ? shown.getView() : Arrays.toString(shown.getItems())));
		}
		System.out.println("user: " + SwingSingleton.getInstance().getUserInfoModel().getUserId());
		System.out.println("push: " + SwingVariable.IS_NOTIFICATION_SETTING);
		System.out.println("finishing: " + activity.isFinishing());
	}
}
