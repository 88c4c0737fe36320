/*
 * Runs a GetJar purchase of one consumable product. buy stores the product, then asks UserAuth to
 * make sure a user account is picked; that call returns at once. The listener gets the result
 * later. With a user, it opens a GetJarPage for the stored product on the UI thread. With no user,
 * it shows a toast asking for an account. The product field is shared between buy and that
 * callback, so buy must set it first.
 */
package com.drarovex.getjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;

import java.util.ArrayList;

public class GetJarConsumableProductHelper {
	
	private GetJarContext getJarContext;
	private ConsumableProduct consumableProduct;
	private Activity activityContext;
	/**
	 * Holds one Pricing, added the first time a user authenticates; it is made from the product
	 * amount cast to int.
	 */
	private ArrayList<Pricing> consumablePricingList = 
			new ArrayList<Pricing>(1);
	private AlertDialog consumableBuyDialog;
	
	GetJarConsumableProductHelper(GetJarContext getJarContext, Activity activityContext) {
		this.getJarContext = getJarContext;
		this.activityContext = activityContext;
	}
	
	private EnsureUserAuthListener consumableUserAuthListener = new EnsureUserAuthListener() {

		@Override
		public void userAuthCompleted(User authenticatedUser) {
			// A null user means no account was picked, so no page is shown.
			if (authenticatedUser != null) {

				// The emptiness check stops later authentications from adding a second entry.
				if (consumablePricingList.isEmpty()) {
					consumablePricingList.add(new Pricing((int)consumableProduct.getAmount()));
				}
				 
				// Shows the GetJar Page on the UI thread
				activityContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    GetJarPage consumablePage = new GetJarPage(getJarContext);
						consumablePage.setProduct(consumableProduct); 
						consumablePage.showPage();											
					}
					
				});
		        	        
			} else {
				// The toast is posted to the UI thread as well, because Toast needs a thread with
				// a Looper.
				activityContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activityContext, "Please pick a user account to continue.", Toast.LENGTH_SHORT).show();
						
					}
					
				});
			}
		}
		
	};
	
	void buy(ConsumableProduct product) {
		// A null product is rejected before it is stored, so the listener never reads null from
		// this call.
		if (product == null) {
			throw new IllegalArgumentException("consumableProduct cannot be null");
		}
		
		// Kept in a field for the listener; a second buy before authentication completes replaces
		// it.
		this.consumableProduct = product;

		UserAuth userAuth = new UserAuth(this.getJarContext);
		
		userAuth.ensureUserAsync("Pick an account for your purchase",
				this.consumableUserAuthListener);
	}

}
