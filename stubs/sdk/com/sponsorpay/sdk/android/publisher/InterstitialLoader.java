/* Stand-in for the SponsorPay SDK (not served here). */
package com.sponsorpay.sdk.android.publisher;

public class InterstitialLoader {

	public interface InterstitialLoadingStatusListener {
		void onInterstitialLoadingTimeOut();

		void onInterstitialRequestError();

		void onNoInterstitialAvailable();

		void onWillShowInterstitial();
	}
}
