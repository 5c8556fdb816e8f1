/*
 * Checks the buyCallBack call that the page receives: a response code, then a payload that is
 * empty, a reason object or the purchases as JSON.
 */
package com.syrorex.webapp;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syrorex.inapp.service.InAppService;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;

/** Under Robolectric there is no Play Store: the billing client answers BILLING_UNAVAILABLE (3). */
public class InAppTest extends StartedApp {

	@Test
	public void buyTellsThePageThatBillingIsUnavailableThenThatNoProductIsFound() {
		bridge.buy("coins");
		// Setup fails, so InAppService.init hands its result, with no purchases, to the bridge.
		assertEquals("swingWebViewPlugin.app.inapp.buyCallBack('3','')", pageCallBack());
		bridge.buy("coins");
		// The repeat call gets -1 with a no-product reason instead.
		assertEquals("swingWebViewPlugin.app.inapp.buyCallBack('-1','{\"reason\":\"no product\"}')", pageCallBack());
	}

	@Test
	public void subscribeTellsThePageThatBillingIsUnavailable() {
		bridge.subscribe("monthly");
		assertEquals("swingWebViewPlugin.app.inapp.buyCallBack('3','')", pageCallBack());
	}

	@Test
	public void purchaseReportedByTheBillingClientReachesThePage() throws Exception {
		bridge.buy("coins");
		// Reads the bridge's private InAppService so the test can report a purchase as the billing
		// client would.
		Field field = SwingJavaScriptModule.class.getDeclaredField("inAppService");
		field.setAccessible(true);
		InAppService listener = (InAppService) field.get(bridge);
		String json = "{\"productId\":\"coins\",\"purchaseState\":1,\"purchaseToken\":\"token\"}";
		BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
		listener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "signature")));
		// Code 0 is OK; the payload is a JSON array of each purchase's original JSON.
		assertEquals("swingWebViewPlugin.app.inapp.buyCallBack('0','[" + json + "]')", pageCallBack());
	}
}
