/*
 * Carries purchase events from Java to native code: each public method logs its arguments under
 * the caller's tag and then calls its native counterpart.
 */
package com.velraro;

import android.util.Log;

public class NativeBridgeCallback {
	private static native void nativeMessageReceived(String message, String payload);

	private static native void nativePurchaseMessageReceived(String currencyValue, String currencyCode, String json, String signature);

	public static void messageReceived(String tag, String message, String payload) {
		Log.d(tag, "NativeBridgeCallback.messageReceived: " + message + " " + payload);
		try {
			// Catching UnsatisfiedLinkError lets the call return normally when the native method
			// isn't linked, so the message is then only logged.
			nativeMessageReceived(message, payload);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static void purchaseMessageReceived(String tag, String currencyValue, String currencyCode, String json, String signature) {
		Log.d(tag, "NativeBridgeCallback.purchaseMessageReceived: " + currencyValue + " " + currencyCode + " " + json + " " + signature);
		try {
			nativePurchaseMessageReceived(currencyValue, currencyCode, json, signature);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

}
