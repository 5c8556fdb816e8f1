package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher activity and takes the bridge that it registered, as the page would. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

	protected WebActivity activity;
	protected SwingWebView webView;
	protected SwingJavaScriptModule bridge;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		webView = activity.getSwingWebViewControl().getMainWebView();
		bridge = (SwingJavaScriptModule) shadowOf(webView).getJavascriptInterface(SwingWebViewControl.JAVASCRIPT_INTERFACE_NAME);
	}

	/** Runs what the bridge posted and gives the JavaScript that it last sent the page. */
	protected String pageCallBack() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}
}
