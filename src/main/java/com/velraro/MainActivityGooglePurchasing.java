/*
 * Connects the activity to the Play Billing library. initBilling builds the client and starts its
 * connection, and on a successful setup querySkuDetailsAsync caches the in-app product details and
 * marks billing ready. obtainValue and launchBillingFlow both read that cache, so they return
 * fallbacks or errors until the query has finished. Each purchase reported by the update listener
 * or found by restoreInterrupedPurshases goes through nordcurrentConsumePurchase, which reports
 * the outcome to native code through NativeBridgeCallback. m_lastPurchase is shared state: each
 * purchase overwrites it, and the consume callback later reads it.
 */
package com.velraro;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MainActivityGooglePurchasing extends MainActivityBase {

	private BillingClient m_billingClient;
	private List<SkuDetails> m_skuDetailsList;
	/**
	 * Set to true only after a successful product query returns a non-null list, and never set
	 * back to false in this class.
	 */
	private boolean m_billingReady;

	/**
	 * Holds whichever purchase was stored last when a consume callback runs, and that callback
	 * takes its order id, JSON and signature from here.
	 */
	private Purchase m_lastPurchase;

	/**
	 * Sticky flag: once any order id fails the format check it stays true, and every later
	 * purchase sends the invalid-format message again.
	 */
	private boolean m_invalidInAppPurchasingTokenFormat = false;

	@Override
	public String obtainValue(String key) {
		// Keys are matched by prefix, and any key not handled here falls through to the base
		// class.
		if ("appStoreReady".equals(key)) {
			return m_billingReady ? "true" : "false";
		} else if (key.startsWith("appStorePriceStr:")) {
			// The product id is everything after the prefix, so "appStorePriceStr:coins_100" looks
			// up "coins_100".
			String productId = key.substring("appStorePriceStr:".length());

			String result = "n/a";
			SkuDetails skuDetail = findSkuDetails(productId);
			if (skuDetail != null) {
				result = skuDetail.getPrice();
			}
			// Keeps only digits, commas and dots, so "€1,99" becomes "1,99", and the "n/a"
			// fallback is stripped to an empty string.
			result = result.replaceAll("[^0-9,\\.]", "");
			Log.d(getTag(), "appStorePriceStr: " + productId + " " + result);
			return result;
		} else if (key.startsWith("appStorePrice:")) {
			String productId = key.substring("appStorePrice:".length());

			String result = "0";
			SkuDetails skuDetail = findSkuDetails(productId);
			if (skuDetail != null) {
				// Converts micros to units, so 1990000 micros gives about 1.99. An unknown product
				// stays "0".
				result = Double.toString(skuDetail.getPriceAmountMicros() * 0.000001);
			}
			Log.d(getTag(), "appStorePrice: " + productId + " " + result);
			return result;
		} else if (key.startsWith("appStoreCurrency:")) {
			String productId = key.substring("appStoreCurrency:".length());

			String result = "n/a";
			SkuDetails skuDetail = findSkuDetails(productId);
			if (skuDetail != null) {
				result = skuDetail.getPriceCurrencyCode();
			}
			Log.d(getTag(), "appStoreCurrency: " + productId + " " + result);
			return result;
		}
		return super.obtainValue(key);
	}

	/**
	 * Consumes the purchase on the UI thread and reports the result. restoration picks
	 * "purchaseRestored" over "purchaseComplete" on success, but a failure always reports
	 * "purchaseComplete" with false.
	 */
	public void nordcurrentConsumePurchase(final String sku, final String token, final boolean restoration) {
		Log.d(getTag(), "nordcurrentConsumePurchase: " + sku + " / " + token);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult result, String purchaseToken) {
						// Falls back to "---" when no purchase has been stored yet.
						String orderId = "---";
						if (m_lastPurchase != null) {
							orderId = m_lastPurchase.getOrderId();
						}
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							// Handle the success of the consume operation.
							Log.d(getTag(), "Purchase('consumed')");
							// The payload is "sku:true:orderId", for example
							// "coins_100:true:GPA.1234-5678-9012-34567".
							NativeBridgeCallback.messageReceived(getTag(), restoration ? "purchaseRestored" : "purchaseComplete", sku + ":true:" + orderId);
							SkuDetails skuDetail = findSkuDetails(sku);
							// Analytics logging and the purchase message need cached product
							// details. Without them only the completion message is sent.
							if (skuDetail != null) {
								m_fbLogger.logPurchase(BigDecimal.valueOf(skuDetail.getPriceAmountMicros() * 0.000001),
										Currency.getInstance(skuDetail.getPriceCurrencyCode()));
								// Empty JSON and signature are sent when no purchase has been
								// stored.
								String json = "";
								String signature = "";
								if (m_lastPurchase != null) {
									json = m_lastPurchase.getOriginalJson();
									signature = m_lastPurchase.getSignature();
								}
								NativeBridgeCallback.purchaseMessageReceived(getTag(), String.valueOf(skuDetail.getPriceAmountMicros() * 0.000001),
										skuDetail.getPriceCurrencyCode(), json, signature);
							}
						} else {
							Log.d(getTag(), "Purchase('consume failed', '" + result.getResponseCode() + "')");
							NativeBridgeCallback.messageReceived(getTag(), "purchaseComplete", sku + ":false:" + orderId);
						}
					}
				});
			}
		});
	}

	/**
	 * matches() needs the whole id to fit: "GPA." and then digit groups of 4, 4, 4 and 5.
	 * "GPA.1234-5678-9012-34567" passes, but the same id with any extra suffix fails.
	 */
	private boolean isValidInAppPurchasingTokenFormat(String orderId) {
		Pattern pattern = Pattern.compile("GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}");
		Matcher matcher = pattern.matcher(orderId);
		return matcher.matches();
	}

	@Override
	protected void initBilling() {
		// Handles three cases: OK results are consumed, a cancel sends "userActionCancel", and
		// anything else becomes "purchaseError".
		PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				Log.d(getTag(), "onPurchasesUpdated: " + billingResult.getResponseCode() + " / " + list);
				// An OK code with a null list also falls to the last branch and is reported as
				// "Unrecognized error".
				if (list != null && billingResult.getResponseCode() == BillingResponseCode.OK) {
					for (Purchase item : list) {
						m_lastPurchase = item;

						// Once the flag is true the short-circuit OR skips the check, so the flag
						// cannot clear.
						m_invalidInAppPurchasingTokenFormat = m_invalidInAppPurchasingTokenFormat || !isValidInAppPurchasingTokenFormat(item.getOrderId());
						if (m_invalidInAppPurchasingTokenFormat) {
							NativeBridgeCallback.messageReceived(getTag(), "invalidInAppPurchasingTokenFormat", "true");
						}
						// New purchases are consumed with restoration set to false.
						nordcurrentConsumePurchase(item.getSku(), item.getPurchaseToken(), false);
					}
				} else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
					// Handle an error caused by a user cancelling the
					// purchase flow.
					NativeBridgeCallback.messageReceived(getTag(), "userActionCancel", "n/a:USER_CANCELED:billingResponseUserCanceled");
				} else {
					// Handle any other error codes.
					String message = "n/a:Unrecognized error";
					// Builds "n/a:CODE:key" messages, and any code not listed keeps the
					// "Unrecognized error" text.
					switch (billingResult.getResponseCode()) {
					case BillingResponseCode.BILLING_UNAVAILABLE:
						message = "n/a:BILLING_UNAVAILABLE:billingResponseBillingUnavailable";
						break;
					case BillingResponseCode.DEVELOPER_ERROR:
						message = "n/a:DEVELOPER_ERROR:billingResponseDeveloperError";
						break;
					case BillingResponseCode.ERROR:
						message = "n/a:ERROR:billingResponseError";
						break;
					case BillingResponseCode.FEATURE_NOT_SUPPORTED:
						message = "n/a:FEATURE_NOT_SUPPORTED:billingResponseFeatureNotSupported";
						break;
					case BillingResponseCode.ITEM_ALREADY_OWNED:
						message = "n/a:ITEM_ALREADY_OWNED:billingResponseItemAlreadyOwned";
						break;
					case BillingResponseCode.ITEM_NOT_OWNED:
						message = "n/a:ITEM_NOT_OWNED:billingResponseItemNowOwned";
						break;
					case BillingResponseCode.ITEM_UNAVAILABLE:
						message = "n/a:ITEM_UNAVAILABLE:billingResponseItemUnavailable";
						break;
					case BillingResponseCode.SERVICE_DISCONNECTED:
						message = "n/a:SERVICE_DISCONNECTED:billingResponseServiceDisconnected";
						break;
					case BillingResponseCode.SERVICE_TIMEOUT:
						message = "n/a:SERVICE_TIMEOUT:billingResponseServiceTimeout";
						break;
					case BillingResponseCode.SERVICE_UNAVAILABLE:
						message = "n/a:SERVICE_UNAVAILABLE:billingResponseServiceUnavailable";
						break;
					}
					NativeBridgeCallback.messageReceived(getTag(), "purchaseError", message);
				}
			}
		};

		// Every purchase update from the client arrives through the listener attached here.
		m_billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchaseUpdateListener).build();

		m_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Products are queried only after a successful setup, so a failed setup leaves
				// billing not ready.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					querySkuDetailsAsync();
				}
				Log.d(getTag(), "onBillingSetupFinished: " + billingResult.getResponseCode());
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Only logs, so the readiness flag and cached products keep their values.
				Log.d(getTag(), "onBillingServiceDisconnected");
			}
		});
	}

	// Calls the billing lib and queries the sku details for the list
	// returned by buildSkuList().
	private void querySkuDetailsAsync() {
		Log.d(getTag(), "querySkuDetailsAsync");
		List<String> skuList = buildSkuList();
		// Asks only for the INAPP type, so the cache holds in-app products only.
		m_billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						Log.d(getTag(), "querySkuDetailsAsync result: " + billingResult.getResponseCode() + " / "
								+ (skuDetailsList != null ? skuDetailsList.size() : "null"));
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							// A failed response leaves the earlier cache in place, and an OK
							// response replaces it even when it is null.
							m_skuDetailsList = skuDetailsList;
							if (m_skuDetailsList != null) {
								m_billingReady = true;
								for (SkuDetails skuDetails : m_skuDetailsList) {
									Log.d(getTag(), "Product: " + skuDetails.getSku() + " " + skuDetails.getPrice() + skuDetails.getPriceCurrencyCode());
								}
							}
						}
					}
				});
	}

	@Override
	protected void launchBillingFlow(String sku) {
		Log.d(getTag(), "launchBillingFlow: " + sku);
		// If product details aren't cached yet, for example before the query finishes, this sends
		// a "purchaseError" instead.
		SkuDetails skuDetail = findSkuDetails(sku);
		if (skuDetail != null) {
			BillingResult billingResult = m_billingClient
					.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build());
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				NativeBridgeCallback.messageReceived(getTag(), "purchaseError", "n/a:launchBillingFlow error");
			}
		} else {
			NativeBridgeCallback.messageReceived(getTag(), "purchaseError", "n/a:launchBillingFlow error");
		}
	}

	@Override
	protected void restoreInterrupedPurshases() {
		// Returns the owned in-app purchases directly, with no callback.
		Purchase.PurchasesResult purchasesResult = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		List<Purchase> purchases = purchasesResult.getPurchasesList();
		if (purchases != null) {
			for (Purchase item : purchases) {
				m_lastPurchase = item;
				Log.d(getTag(), "restoreInterrupedPurshases: " + item.getSku());
				// Restored purchases are consumed with restoration set to true, which selects
				// "purchaseRestored" on success.
				nordcurrentConsumePurchase(item.getSku(), item.getPurchaseToken(), true);
			}
		}
	}

	/**
	 * Linear search that returns the first detail whose sku equals productId. It returns null when
	 * nothing is cached or nothing matches.
	 */
	private SkuDetails findSkuDetails(String productId) {
		SkuDetails result = null;
		if (m_skuDetailsList != null) {
			for (SkuDetails skuDetails : m_skuDetailsList) {
				if (productId.equals(skuDetails.getSku())) {
					result = skuDetails;
					break;
				}
			}
		}
		return result;
	}

}
