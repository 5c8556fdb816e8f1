// Stand-in for the OneSignal push SDK, which no registry here serves: only the member that the app
// calls, keeping whether push delivery is on. No push is sent or received.
package com.onesignal;

public class OneSignal {

	private static boolean pushDisabled;

	public static void disablePush(boolean disable) {
		pushDisabled = disable;
	}
}
