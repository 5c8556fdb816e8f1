/*
 * Wraps the Play Billing client for one-time products and subscriptions, and sends each outcome on
 * to an InAppCallback. The caller sets the billing client and the callback first. Then init
 * connects, and it runs a ProductCallback when setup answers OK or passes the failed result to the
 * callback. purchase records the product type in a shared flag, queries that product's details and
 * launches the purchase flow. Later, onPurchasesUpdated uses the same flag to consume or
 * acknowledge what was bought, then forwards the result unchanged.
 */
package com.syrorex.inapp.service;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Play Billing for the bridge's buy ("consume": a one-time product) and subscribe ("subscribe").
 */
public class InAppService implements PurchasesUpdatedListener {

	public interface InAppCallback {
		void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
	}

	public interface ProductCallback {
		void callback();
	}

	private final Activity activity;
	private BillingClient billingClient;
	private InAppCallback inAppCallback;
	/**
	 * Type of the latest purchase call, read when its result arrives; a second call before then
	 * changes how the first purchase is finished.
	 */
	private boolean subscription;

	public InAppService(Activity activity) {
		this.activity = activity;
	}

	public void setInAppCallback(InAppCallback inAppCallback) {
		this.inAppCallback = inAppCallback;
	}

	public void setBillingClient(BillingClient billingClient) {
		this.billingClient = billingClient;
	}

	public void init(ProductCallback productCallback) {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					productCallback.callback();
				} else {
					inAppCallback.onPurchasesUpdated(billingResult, null);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	public void purchase(String productId, String type) {
		// Only "subscribe" selects SUBS; "consume", any other text or null queries an INAPP
		// product.
		subscription = "subscribe".equals(type);
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId))
				.setType(subscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
		billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
			if (skuDetailsList == null || skuDetailsList.isEmpty()) {
				// When no details come back, both arguments are null, so the callback must not
				// dereference the result.
				inAppCallback.onPurchasesUpdated(null, null);
			} else {
				billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				// Pending and other non-purchased entries are neither consumed nor acknowledged,
				// but they still reach the callback below.
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
					continue;
				}
				String token = purchase.getPurchaseToken();
				// One-time products are consumed so they can be bought again; subscriptions are
				// only acknowledged, and only once.
				if (!subscription) {
					billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, purchaseToken) -> {
					});
				} else if (!purchase.isAcknowledged()) {
					billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> {
					});
				}
			}
		}
		inAppCallback.onPurchasesUpdated(billingResult, purchases);
	}
}
