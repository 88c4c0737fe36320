/*
 * Base for the receiver of billing results: subclasses implement the callbacks, which
 * BillingService posts to its handler, while startBuyPageActivity is called directly on the thread
 * that sent the purchase request. The activity given here also supplies the application context
 * BillingService binds and registers with.
 */
package com.drarovex.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.drarovex.iap.BillingService.RequestPurchase;
import com.drarovex.iap.BillingService.RestoreTransactions;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;

/** Hears the market's answers on the handler's thread (DrarovexIAP posts them); the activity starts the buy page. */
public abstract class PurchaseObserver {

  final Activity mActivity;

  public PurchaseObserver(Activity activity, Handler handler) {
    mActivity = activity;
  }

  public abstract void onBillingSupported(boolean supported);

  public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
      int quantity, long purchaseTime, String developerPayload, String orderId,
      String signedData, String signature);

  public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

  public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

  void startBuyPageActivity(PendingIntent pendingIntent) {
    try {
      // Launches the PendingIntent from the market's reply with an empty fill-in intent and no
      // flag changes.
      mActivity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      // The failure is only logged; the purchase stays filed in BillingService until a response
      // code for its request id arrives.
      Log.e("PurchaseObserver", "Could not start the buy page", e);
    }
  }
}
