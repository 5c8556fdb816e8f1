/*
 * Bridges script running in the app's web view to native Android actions, with each
 * @JavascriptInterface method called from page JavaScript and acting on webViewContext, mostly
 * after checking that it is a WebActivity. Query methods answer by evaluating
 * swingWebViewPlugin.callBackInterfaceByApp with the method name and a JSON string, posted to the
 * web view because bridge calls arrive off the UI thread. Purchases follow a separate path: the
 * first buy or subscribe call builds an InAppService and BillingClient, and registers this object
 * as the callback. Results then return through onPurchasesUpdated, which forwards the response
 * code and purchase JSON to swingWebViewPlugin.app.inapp.buyCallBack.
 */
package com.syrorex.webapp.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syrorex.inapp.service.InAppService;
import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingJavaScriptModule implements InAppService.InAppCallback {

	private static final String TAG = "SwingJavaScriptModule";

	/**
	 * Every bridge method reads this context, usually casting it to WebActivity to reach the main
	 * web view or its navigation methods.
	 */
	private Context webViewContext;

	/**
	 * Null until the first buy or subscribe call with SwingVariable.IS_INAPP_USE set, and reused
	 * afterwards, so the billing set-up and init run only once per module.
	 */
	private InAppService inAppService;

	/* Billing client */
	private BillingClient billingClient;
	/**
	 * Assigned in the constructor, so the null checks in doLogin and doLogout pass for any module
	 * built here.
	 */
	private SwingLoginPluginModule loginPluginModule;

	public SwingJavaScriptModule(Context webViewContext) {
		this.webViewContext = webViewContext;
		loginPluginModule = new SwingLoginPluginModule();
	}

	@JavascriptInterface
	public void doExitApp() {
		try {
			// The cast throws ClassCastException for a context that is not a WebActivity, and the
			// empty catch turns that into a silent no-op. Otherwise the activity task is finished
			// before System.exit ends the process.
			ActivityCompat.finishAffinity((WebActivity) webViewContext);
			System.runFinalizersOnExit(true);
			System.exit(0);
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void openBrowser(String url) {
		try {
			// Any failure, such as a null URL, is caught and only prints to stdout, so the page
			// gets no error.
			CustomTabsIntent.Builder customIntent = new CustomTabsIntent.Builder();

			customIntent.setToolbarColor(ContextCompat.getColor(webViewContext, R.color.white));
			openCustomTab(webViewContext, customIntent.build(), Uri.parse(url));
		} catch (Exception e) {
			System.out.print("test");
		}
	}

	/**
	 * Pinning the intent to the Chrome package means launchUrl cannot fall back to another
	 * browser. If that package is absent, the start fails with an exception, which openBrowser
	 * catches.
	 */
	public void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
		String packageName = "com.android.chrome";

		customTabsIntent.intent.setPackage(packageName);
		customTabsIntent.launchUrl(context, uri);
	}

	@JavascriptInterface
	public void doExternalOpen(String url) {
		try {
			// ACTION_VIEW lets the system pick whichever installed app handles the URI's scheme. A
			// missing handler throws, and the catch swallows it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			webViewContext.startActivity(intent);
		} catch (Exception e) {
			System.out.print("test");
		}
	}

	@JavascriptInterface
	public void doLogin(String id, String userName) {
		try {
			if (loginPluginModule != null) {
				// Exceptions from the login module are swallowed, so the page receives no success
				// or failure callback from doLogin.
				loginPluginModule.loginExternalUser(webViewContext, id, userName, "YOUR_LOGIN_APP_KEY");
			}
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void doLogout() {
		try {
			if (loginPluginModule != null) {
				loginPluginModule.logoutExternalUser(webViewContext);
			}
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void getDeviceToken() {

	}

	@JavascriptInterface
	public void getAppVersion() {

		try {

			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			int version = android.os.Build.VERSION.SDK_INT;
			String versionRelease = android.os.Build.VERSION.RELEASE;
			String radioVersion = Build.getRadioVersion();
			// Flag 0 asks only for basic package info. NameNotFoundException is the one exception
			// this method catches, so other failures propagate to the bridge.
			PackageInfo pInfo = webViewContext.getPackageManager().getPackageInfo(webViewContext.getPackageName(), 0);
			String appVersion = pInfo.versionName;

			// Holds device and app details, for example sdk_version as the number 33 and the other
			// fields as strings.
			JSONObject rJsonObj = new JSONObject();

			try {
				rJsonObj.put("model", model);
				rJsonObj.put("sdk_version", version);
				rJsonObj.put("version_release", versionRelease);
				rJsonObj.put("manufacturer", manufacturer);
				rJsonObj.put("app_version", appVersion);
				// Build.getRadioVersion can return null, and Android's JSONObject.put with a null
				// value removes the key, so radioVersion may be absent from the reply.
				rJsonObj.put("radioVersion", radioVersion);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			SwingWebView webView = null;

			if (webViewContext instanceof WebActivity) {
				webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			}

			final SwingWebView finalWebView = webView;
			// The JSON is spliced into a single-quoted JavaScript string literal, so the page
			// receives text such as '{"model":...}' and must parse it itself.
			final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + rJsonObj.toString() + "')";
			// evaluateJavascript must run on the web view's UI thread, so the call is posted
			// rather than made on the bridge thread.
			finalWebView.post(new Runnable() {
				@Override
				public void run() {
					finalWebView.evaluateJavascript(callBack, null);
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void goHome() {
		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			webView.post(new Runnable() {
				@Override
				public void run() {
					// The check is repeated inside the runnable before casting, and goHome is
					// invoked on the UI thread.
					if (webViewContext instanceof WebActivity) {
						((WebActivity) webViewContext).goHome();
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void inactivePush() {
		// Push preference changes are delegated entirely to SwingVariable, with no reply sent to
		// the page.
		SwingVariable.disablePush(webViewContext);
	}

	@JavascriptInterface
	public void activePush() {
		SwingVariable.enablePush(webViewContext);
	}

	@JavascriptInterface
	public void goToSetting() {
		// Unlike goHome, back and forward, this call and the delegating methods below it run the
		// WebActivity method directly on the bridge thread without posting.
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).goToSetting();
		}
	}

	@JavascriptInterface
	public void goToNotificationList() {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).goToNotificationList();
		}
	}

	@JavascriptInterface
	public void doBookmark() {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).doBookmark();
		}
	}

	@JavascriptInterface
	public void goToBookmarkList() {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).goToBookmarkList();
		}
	}

	@JavascriptInterface
	public void showMenu() {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).showMenu();
		}
	}

	@JavascriptInterface
	public void doShare() {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).doShare();
		}
	}

	@JavascriptInterface
	public void doShareWithUrl(String url) {
		if (webViewContext instanceof WebActivity) {
			((WebActivity) webViewContext).doShareWithUrl(url);
		}
	}

	@JavascriptInterface
	public void isFirstRun() {
		// Preferences file named by SwingVariable.ANDROID_PACKAGE_NAME, private to the app.
		SharedPreferences prefs = this.webViewContext.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, Context.MODE_PRIVATE);

		boolean returnValue;
		// The first call sees the default true, stores false and reports true, and every later
		// call reports false. commit writes synchronously, so the flag is saved before the reply
		// is sent.
		if (prefs.getBoolean("firstrun", true)) {
			prefs.edit().putBoolean("firstrun", false).commit();
			returnValue = true;
		} else {
			returnValue = false;
		}

		SwingWebView webView = null;

		if (webViewContext instanceof WebActivity) {
			webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
		}

		JSONObject rJsonObj = new JSONObject();
		try {
			// Here result is a JSON boolean, giving {"result":true}, whereas
			// isNotificationEnabled, isCanBack and isCanForward send string values such as
			// {"result":"true"}.
			rJsonObj.put("result", returnValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final SwingWebView finalWebView = webView;
		final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + rJsonObj.toString() + "')";
		finalWebView.post(new Runnable() {
			@Override
			public void run() {
				finalWebView.evaluateJavascript(callBack, null);
			}
		});

	}

	@JavascriptInterface
	public void isNotificationEnabled() {
		String returnValue = SwingUtils.isNotificationEnabled(webViewContext);

		// The reply is sent only when the context is a WebActivity, so in any other context the
		// page never receives a callback.
		if (webViewContext instanceof WebActivity) {
			SwingWebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			JSONObject rJsonObj = new JSONObject();
			try {
				rJsonObj.put("result", returnValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + rJsonObj.toString() + "')";
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.evaluateJavascript(callBack, null);
				}
			});
		}
	}

	@JavascriptInterface
	public void buy(String productId) {
		Activity activity = null;

		if (webViewContext instanceof WebActivity) {
			activity = (WebActivity) webViewContext;
		}

		// On first use, the purchase is deferred into the callback handed to init, so it waits for
		// the service to finish initialising. Later calls purchase straight away with the type
		// "consume".
		if (SwingVariable.IS_INAPP_USE && inAppService == null) {
			inAppService = new InAppService(activity);
			// inAppService is registered as the purchase listener, so billing updates reach it
			// first, and it relays them through the InAppCallback set below.
			billingClient = BillingClient.newBuilder(activity).setListener(inAppService).enablePendingPurchases().build();
			// Registers this module so that purchase results reach onPurchasesUpdated and are then
			// forwarded to the page.
			inAppService.setInAppCallback(this);
			billingClient.isFeatureSupported("fff");
			inAppService.setBillingClient(billingClient);
			inAppService.init(new InAppService.ProductCallback() {
				@Override
				public void callback() {
					inAppService.purchase(productId, "consume");
				}
			});
		} else {
			inAppService.purchase(productId, "consume");
		}

	}

	@JavascriptInterface
	public void subscribe(String productId) {
		Activity activity = null;

		if (webViewContext instanceof WebActivity) {
			activity = (WebActivity) webViewContext;
		}

		// Shares the same service as buy, so whichever of buy or subscribe runs first performs the
		// set-up, and the purchase type here is "subscribe".
		if (SwingVariable.IS_INAPP_USE && inAppService == null) {
			inAppService = new InAppService(activity);
			billingClient = BillingClient.newBuilder(activity).setListener(inAppService).enablePendingPurchases().build();
			inAppService.setInAppCallback(this);
			billingClient.isFeatureSupported("fff");
			inAppService.setBillingClient(billingClient);
			inAppService.init(new InAppService.ProductCallback() {
				@Override
				public void callback() {
					inAppService.purchase(productId, "subscribe");
				}
			});
		} else {
			inAppService.purchase(productId, "subscribe");
		}
	}

	@JavascriptInterface
	public void goToNotificationSetting(String type) {
		// Only "system" and "app" are recognised. Any other value, including null, does nothing.
		if ("system".equals(type)) {
			SwingUtils.goToNotificationSetting(webViewContext);
		} else if ("app".equals(type)) {
			SwingUtils.goToNotificationSettingInApp(webViewContext);
		}
	}

	@JavascriptInterface
	public void isCanForward() {

		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();

			webView.post(new Runnable() {
				@Override
				public void run() {
					// canGoForward is read inside the posted runnable because WebView state must
					// be queried on the UI thread. The value becomes the string "true" or "false".
					String returnValue = String.valueOf(webView.canGoForward());


					JSONObject rJsonObj = new JSONObject();
					try {
						rJsonObj.put("result", returnValue);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + rJsonObj.toString() + "')";
					webView.evaluateJavascript(callBack, null);
				}
			});
		}
	}

	@JavascriptInterface
	public void navigateBack() {
		if (webViewContext instanceof WebActivity) {

		}
	}

	@JavascriptInterface
	public void back() {
		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (webViewContext instanceof WebActivity) {
						((WebActivity) webViewContext).goBack();
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void refresh() {
		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			// Reload is posted through a method reference so that it runs on the web view's UI
			// thread.
			webView.post(webView::reload);
		}
	}

	@JavascriptInterface
	public void forward() {
		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (webViewContext instanceof WebActivity) {
						((WebActivity) webViewContext).goForward();
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void isCanBack() {

		if (webViewContext instanceof WebActivity) {
			WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();

			webView.post(new Runnable() {
				@Override
				public void run() {
					// Same flow as isCanForward, but it reports canGoBack under the callback name
					// isCanBack.
					String returnValue = String.valueOf(webView.canGoBack());


					JSONObject rJsonObj = new JSONObject();
					try {
						rJsonObj.put("result", returnValue);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + rJsonObj.toString() + "')";
					webView.evaluateJavascript(callBack, null);
				}
			});
		}
	}

	@JavascriptInterface
	public void showRewardAd(String adId) {

		try {
			Class[] methodParamTypes = new Class[1];
			methodParamTypes[0] = String.class;
			// getMethod finds only public methods, including inherited ones, declared on the
			// context's runtime class. If the context has no showRewardAd(String),
			// NoSuchMethodException is caught and only printed.
			Method method = webViewContext.getClass().getMethod("showRewardAd", methodParamTypes);
			method.invoke(webViewContext, adId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public void showInitAd(String adId) {

		try {
			Class[] methodParamTypes = new Class[1];
			methodParamTypes[0] = String.class;
			// Same reflective dispatch as showRewardAd, targeting a public showInitAd(String) on
			// the context.
			Method method = webViewContext.getClass().getMethod("showInitAd", methodParamTypes);
			method.invoke(webViewContext, adId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public void showBanner() {

		try {
			// No-argument lookup, so the context must declare a public showBanner() for anything
			// to happen.
			Method method = webViewContext.getClass().getMethod("showBanner");
			method.invoke(webViewContext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public void closeBanner() {

		try {
			// Mirrors showBanner, invoking a public no-argument closeBanner() on the context if
			// one exists.
			Method method = webViewContext.getClass().getMethod("closeBanner");
			method.invoke(webViewContext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// -1 marks a missing BillingResult. Any real code, for example 0 for OK, comes from the
		// billing library.
		int responseCode = billingResult != null ? billingResult.getResponseCode() : -1;
		String data = "";

		// When both arguments are present, each purchase's original JSON is parsed into the array,
		// and an entry that fails to parse is skipped. Two purchases give data such as
		// [{...},{...}].
		if (billingResult != null && purchases != null) {

			JSONArray jsonArray = new JSONArray();

			for (Purchase purchase : purchases) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(purchase.getOriginalJson());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			data = jsonArray.toString();

			if (billingResult == null) {
				Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
				return;
			}

			if (webViewContext instanceof WebActivity) {
				WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();

				// Both values are quoted as JavaScript strings, so a code of 0 with one purchase
				// sends buyCallBack('0','[{...}]').
				final String callBack = "swingWebViewPlugin.app.inapp.buyCallBack('" + String.valueOf(responseCode) + "','" + data + "')";
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.evaluateJavascript(callBack, null);
					}
				});
			}
		} else {
			// Reached when either argument is null, but only WebActivity contexts reply. A result
			// with code 1 and null purchases sends buyCallBack('1',''), while a null result with a
			// purchase list sends buyCallBack('-1','').
			if (webViewContext instanceof WebActivity) {
				WebView webView = ((WebActivity) webViewContext).getSwingWebViewControl().getMainWebView();

				// Only when both arguments are null is the reason object sent, giving
				// buyCallBack('-1','{"reason":"no product"}').
				if (billingResult == null && purchases == null) {
					responseCode = -1;
					data = "{\"reason\":\"no product\"}";
				}

				final String callBack = "swingWebViewPlugin.app.inapp.buyCallBack('" + String.valueOf(responseCode) + "','" + data + "')";
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.evaluateJavascript(callBack, null);
					}
				});

			}
		}
	}
}
