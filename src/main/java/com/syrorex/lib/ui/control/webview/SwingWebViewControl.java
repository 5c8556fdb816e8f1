package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;

/**
 * Holds the main web view and registers the bridge that the page's JavaScript calls.
 */
public class SwingWebViewControl {

	public static final String JAVASCRIPT_INTERFACE_NAME = "swingAppInterface";

	private final SwingWebView mainWebView;

	public SwingWebViewControl(Activity activity) {
		mainWebView = new SwingWebView(activity);
		WebSettings settings = mainWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString(settings.getUserAgentString() + SwingVariable.getUserAgent());
		// links open inside the web view
		mainWebView.setWebViewClient(new WebViewClient());
		mainWebView.addJavascriptInterface(new SwingJavaScriptModule(activity), JAVASCRIPT_INTERFACE_NAME);
	}

	public SwingWebView getMainWebView() {
		return mainWebView;
	}
}
