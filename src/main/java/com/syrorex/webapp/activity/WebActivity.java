/*
 * Hosts the single web view that shows the home page and carries out what the page's bridge asks:
 * navigation, sharing, bookmarks, the notification list, the push switch and a menu of all of
 * these. Bookmarks are kept as a JSON array string in the default preferences; each use reads that
 * string fresh and rewrites it. Push state lives in SwingVariable.
 */
package com.syrorex.webapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.Switch;

import androidx.preference.PreferenceManager;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: shows the main web view with the home page, whose JavaScript calls the
 * bridge. The bridge calls these from its own thread: what it does not post runs on the UI thread here.
 */
public class WebActivity extends Activity {

	private static final String BOOKMARK_PROPERTY = "bookmarks";

	private SwingWebViewControl swingWebViewControl;
	private SwingWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the user data is applied and the web view is built; the home page loads
		// only after the view is the content.
		SwingVariable.ANDROID_PACKAGE_NAME = getPackageName();
		SwingVariable.resetDataByUserData(this);
		swingWebViewControl = new SwingWebViewControl(this);
		webView = swingWebViewControl.getMainWebView();
		setContentView(webView);
		goHome();
	}

	public SwingWebViewControl getSwingWebViewControl() {
		return swingWebViewControl;
	}

	public void goHome() {
		webView.loadUrl(SwingVariable.WEBVIEW_LOAD_SRC);
	}

	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	public void doShare() {
		// getUrl is read inside the posted task, where WebView calls belong; doShareWithUrl itself
		// posts nothing.
		runOnUiThread(() -> doShareWithUrl(webView.getUrl()));
	}

	public void doShareWithUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	public void doBookmark() {
		runOnUiThread(() -> {
			// Each call appends, so a page bookmarked twice is listed twice.
			JSONArray bookmarks = getBookmarks();
			try {
				bookmarks.put(new JSONObject().put("title", webView.getTitle()).put("url", webView.getUrl()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole array is rewritten; if the stored text was unreadable, getBookmarks
			// started from an empty array and that old text is lost here.
			getDefaultPreferences().edit().putString(BOOKMARK_PROPERTY, bookmarks.toString()).apply();
		});
	}

	public void goToBookmarkList() {
		runOnUiThread(() -> {
			JSONArray bookmarks = getBookmarks();
			String[] titles = new String[bookmarks.length()];
			for (int i = 0; i < titles.length; i++) {
				// Item i of the dialog is element i of the array, and the click below relies on
				// this to load the matching url.
				titles[i] = bookmarks.optJSONObject(i).optString("title");
			}
			new AlertDialog.Builder(this).setTitle(R.string.bookmarks)
					.setItems(titles, (dialog, which) -> webView.loadUrl(bookmarks.optJSONObject(which).optString("url")))
					.show();
		});
	}

	public void goToNotificationList() {
		runOnUiThread(() -> {
			StatusBarNotification[] notifications = getSystemService(NotificationManager.class).getActiveNotifications();
			String[] titles = new String[notifications.length];
			for (int i = 0; i < titles.length; i++) {
				// A notification without a title shows as "null".
				titles[i] = String.valueOf(notifications[i].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
			}
			new AlertDialog.Builder(this).setTitle(R.string.notifications).setItems(titles, (dialog, which) -> {
				PendingIntent contentIntent = notifications[which].getNotification().contentIntent;
				try {
					if (contentIntent != null) {
						// An item without a content intent does nothing when chosen; a cancelled
						// intent is only logged.
						contentIntent.send();
					}
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}).show();
		});
	}

	public void goToSetting() {
		runOnUiThread(() -> {
			Switch pushSwitch = new Switch(this);
			pushSwitch.setText(R.string.push);
			// The switch shows the flag as it is when the dialog opens; each toggle turns push on
			// or off at once.
			pushSwitch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);
			pushSwitch.setOnCheckedChangeListener((button, checked) -> {
				if (checked) {
					SwingVariable.enablePush(this);
				} else {
					SwingVariable.disablePush(this);
				}
			});
			new AlertDialog.Builder(this).setTitle(R.string.settings).setView(pushSwitch).show();
		});
	}

	public void showMenu() {
		// in the order of R.array.menu_items
		Runnable[] actions = {this::goHome, this::goBack, this::goForward, this::doShare, this::doBookmark,
				this::goToBookmarkList, this::goToNotificationList, this::goToSetting};
		// which indexes actions, so an item added to one list needs the same place in the other,
		// or the click runs the wrong action or throws.
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(R.string.menu)
				.setItems(R.array.menu_items, (dialog, which) -> actions[which].run()).show());
	}

	private JSONArray getBookmarks() {
		try {
			// When nothing is stored, the default "[]" gives an empty array.
			return new JSONArray(getDefaultPreferences().getString(BOOKMARK_PROPERTY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private SharedPreferences getDefaultPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
