/*
 * Checks that each listener callback, and finalize, calls its own native method with the delegate
 * handle given at construction.
 */
package com.drarovex.sponsorpay;

import static org.junit.Assert.assertEquals;

import com.tellatec.zombie.NativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadingStatusListenerShimTest {

	@Test
	public void eachCallbackReachesItsNativeWithTheDelegate() {
		InterstitialLoadingStatusListenerShim shim = new InterstitialLoadingStatusListenerShim(7);
		NativeLibrary.calls.clear();
		shim.onInterstitialLoadingTimeOut();
		shim.onInterstitialRequestError();
		shim.onNoInterstitialAvailable();
		shim.onWillShowInterstitial();
		// Called directly to reach the native release call without waiting for garbage collection.
		shim.finalize();

		// Each call is recorded with the thread it ran on; stripping the test thread's name shows
		// all five ran synchronously on it, in order.
		assertEquals("[nativeOnInterstitialLoadingTimeOut(7), nativeOnInterstitialRequestError(7), nativeOnNoInterstitialAvailable(7), "
				+ "nativeOnWillShowInterstitial(7), nativeOnFinalize(7)]", NativeLibrary.calls.toString().replace(" on " + Thread.currentThread().getName(), ""));
	}
}
