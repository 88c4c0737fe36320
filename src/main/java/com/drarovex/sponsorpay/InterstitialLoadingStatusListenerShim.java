/*
 * Relays each loading-status callback from the interstitial loader to a matching static native
 * method, passing along the int handle given at construction. Each callback is logged under one
 * tag before being forwarded. Finalization also calls native code with the same handle, so native
 * code is told when this listener is reclaimed.
 */
package com.drarovex.sponsorpay;

import android.util.Log;

import com.sponsorpay.sdk.android.publisher.InterstitialLoader;

/**
 * Forwards the loading status callbacks of the InterstitialLoader to the
 * native delegate.
 * 
 * @see InterstitialLoader
 */
public class InterstitialLoadingStatusListenerShim implements
		InterstitialLoader.InterstitialLoadingStatusListener {

	private static final String TAG = "InterstitialLoadingStatusListenerShim";
	
	/**
	 * Opaque native handle, passed unchanged to every native call; the field's 0 default is always
	 * overwritten by the only constructor.
	 */
	private int delegate = 0;
	
	public InterstitialLoadingStatusListenerShim(int delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onInterstitialLoadingTimeOut() {
		Log.d(TAG, "onInterstitialLoadingTimeOut");
		nativeOnInterstitialLoadingTimeOut(delegate);
	}

	@Override
	public void onInterstitialRequestError() {
		Log.d(TAG, "onInterstitialRequestError");
		nativeOnInterstitialRequestError(delegate);
	}

	@Override
	public void onNoInterstitialAvailable() {
		Log.d(TAG, "onNoInterstitialAvailable");		
		nativeOnNoInterstitialAvailable(delegate);
	}

	@Override
	public void onWillShowInterstitial() {
		Log.d(TAG, "onWillShowInterstitial");		
		nativeOnWillShowInterstitial(delegate);
	}
	
	/**
	 * Runs when the garbage collector reclaims this listener, so no further loading callbacks can
	 * arrive for this handle afterwards.
	 */
	@Override
	protected void finalize() {
		nativeOnFinalize(delegate);
	}
	
	private native static void nativeOnInterstitialLoadingTimeOut(int delegate);
	private native static void nativeOnInterstitialRequestError(int delegate);
	private native static void nativeOnNoInterstitialAvailable(int delegate);
	private native static void nativeOnWillShowInterstitial(int delegate);
	private native static void nativeOnFinalize(int delegate);
}
