/*
 * Connects the GetJar SDK to native code. initializeShim creates the single static instance, whose
 * constructor puts a RewardsReceiver in a static field. Both createContext overloads pass that
 * receiver to GetJarManager, so purchase results come back to it. buyConsumable gives the context
 * and product to a new helper bound to the current VerdeActivity activity. For each
 * PurchaseSucceededResponse it receives, the receiver calls nativeDidPurchase with the product id
 * on the GL thread. initializeShim must run first, because createContext reads the receiver and
 * buyConsumable reads shim.
 */
package com.drarovex.getjar;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.utils.ThreadUtils;
import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.util.Iterator;

public class GetJarShim {
	private static GetJarShim shim = null;

	private static Context context = null;

	private static RewardsReceiver rewardsReceiver = null;

	private GetJarConsumableProductHelper consumableHelper;
	
	public class RewardsReceiver extends ResultReceiver {
		//handle purchases reported by the GetJar SDK
		public RewardsReceiver() {
			// A null Handler makes onReceiveResult run on the thread that sends the result. That
			// is why the native call is moved to the GL thread below.
			super(null);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Every bundle value is checked whatever its key. Each PurchaseSucceededResponse
			// produces one native call; values of other types are skipped.
			Iterator <String> itr = resultData.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				Object object = resultData.get(key);
				if (object instanceof PurchaseSucceededResponse) {
					PurchaseSucceededResponse purchase = (PurchaseSucceededResponse) object;
					//required value: productId
					final String productId = purchase.getProductId();
					ThreadUtils.runOnGlThread(new Runnable() {	
						@Override
						public void run() {
							GetJarShim.nativeDidPurchase(productId);
							
						}
					});
				}
			}
		}
	}
	
	public static void initializeShim() {
		// Repeated calls keep the first instance, so the receiver is created once through this
		// path.
		if (shim == null) {
			shim = new GetJarShim();
		}
	}
	
	public GetJarShim() {
		// This assigns a static field, so constructing another instance replaces the receiver
		// passed to later contexts.
		rewardsReceiver = new RewardsReceiver();
	}
	
	public static GetJarContext createContext(String apiKey, String encPubKey, Context ctx) {
		GetJarContext getJarContext = null;
		try {
			getJarContext = GetJarManager.createContext(apiKey, encPubKey, ctx, rewardsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GetJar", "Error creating Getjar Context");
		}
		return getJarContext;
	}
	
	public static GetJarContext createContext(String apiKey, Context ctx) {
		GetJarContext getJarContext = null;
		try {
			getJarContext = GetJarManager.createContext(apiKey, ctx, rewardsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GetJar", "Error creating Getjar Context");
		}
		return getJarContext;
	}
	
	/** Buys the consumable with a context from createContext: a user account, then the GetJar page. */
	public static void buyConsumable(GetJarContext getJarContext, ConsumableProduct product) {
		// Each purchase gets a new helper; an earlier helper keeps its own product for its pending
		// listener.
		shim.consumableHelper = new GetJarConsumableProductHelper(getJarContext, VerdeActivity.getActivity());
		shim.consumableHelper.buy(product);
	}
	
public static native void nativeDidPurchase(final String productId);
	
}
