/*
 * Gives the main web view its own type and adds nothing to WebView.
 */
package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.webkit.WebView;

public class SwingWebView extends WebView {

	public SwingWebView(Context context) {
		super(context);
	}
}
