package com.drarovex.iap;

import android.os.Handler;

public class DrarovexIAP {

  private final BillingService mBillingService;

  public DrarovexIAP(Handler handler, PurchaseObserver observer) {
    mBillingService = new BillingService(handler, observer);
  }

  /** False when the check cannot be started; otherwise onBillingSupported answers later. */
  public boolean checkBillingSupported() {
    return mBillingService.run(mBillingService.new BillingRequest("CHECK_BILLING_SUPPORTED"));
  }

  /** Whether the purchase request was sent, or waits for the connection to the market. */
  public boolean purchaseObject(String productId, String developerPayload) {
    return mBillingService.run(mBillingService.new RequestPurchase(productId, developerPayload));
  }
}
