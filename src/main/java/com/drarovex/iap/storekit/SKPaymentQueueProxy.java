/*
 * Exposes Android in-app billing to native code through a StoreKit-style payment queue proxy.
 * Native code calls canMakePayments and purchaseObject. The nested observer reports billing
 * support and purchase results back through performSelector on the GL thread. Billing state is
 * shared under billingLock: canMakePayments waits until onBillingSupported sets the state and
 * wakes it. For product ids starting with "android.test", the payload is kept in
 * debugDeveloperPayload under the proxy's monitor, one request at a time, because callbacks for
 * those ids take the payload from that field. Each result callback clears the field and wakes the
 * next waiting purchase.
 */
package com.drarovex.iap.storekit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.iap.DrarovexIAP;
import com.drarovex.iap.BillingService.RequestPurchase;
import com.drarovex.iap.BillingService.RestoreTransactions;
import com.drarovex.iap.Consts.BillingState;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;
import com.drarovex.iap.PurchaseObserver;
import com.drarovex.objcproxy.AbstractObjCProxy;
import com.drarovex.objcproxy.CallbackPayload;
import com.drarovex.utils.MetaData;
import com.drarovex.utils.ThreadUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SKPaymentQueueProxy extends AbstractObjCProxy {

  public static String TAG = "SKPaymentQueueProxy";

  private DrarovexIAP iap;
  /**
   * Non-null while a test-product purchase is outstanding; guarded by this object's monitor.
   */
  private String debugDeveloperPayload = null;
  private String staticResponse = null;
  /**
   * Starts uninitialized and changes to SUPPORTED or NOT_SUPPORTED; once it changes,
   * canMakePayments stops blocking.
   */
  private BillingState billingState = BillingState.BILLING_NOT_INITIALIZED;
  private Object billingLock = new Object();

  public SKPaymentQueueProxy(long delegate) {
    super(delegate);

    Handler handler = new Handler(Looper.getMainLooper());
    PurchaseObserver observer = new DrarovexPurchaseObserver(handler);
    iap = new DrarovexIAP(handler, observer);

    // A false result sets NOT_SUPPORTED at once, so canMakePayments does not wait for the
    // observer.
    if (!iap.checkBillingSupported()) {
      billingState = BillingState.BILLING_NOT_SUPPORTED;
    }

    // When the meta-data key drarovex.iap.static_response is present, its value replaces every
    // requested product id.
    CharSequence meta = MetaData.getMetaData().getCharSequence("drarovex.iap.static_response");
    if (meta != null) {
      staticResponse = meta.toString();
    }
  }

  @Override
  public native String performSelector(long invocation, String selectorName, String argumentType, boolean argument);

  /**
   * Blocks until IAP's initial request that checks for billing support is completed
   * @param kwargs - unused
   * @return "true" or "false" depending on whether billing is supported, or null if interrupted
   */
  public String canMakePayments(JSONObject kwargs) {
    synchronized (billingLock) {
      // The wait runs in a loop because of spurious wakeups; onBillingSupported notifies this
      // lock.
      while (billingState == BillingState.BILLING_NOT_INITIALIZED) {
        try {
          billingLock.wait();
        } catch (InterruptedException e) {
          Log.e(TAG, "App thread was interrupted waiting for billing initialization", e);
          return null;
        }
      }

      // SUPPORTED gives "true", and NOT_SUPPORTED gives "false".
      return Boolean.toString(billingState == BillingState.BILLING_SUPPORTED);
    }
  }

  /**
   * Requests purchase of a billing product
   * @param parameters
   *         parameters.productIdentifier - the product id that you wish to purchase
   * @return String developerPayload - a random identifier generated for this purchase
   *   request, or null if billing is not supported or the request could not be sent
   */
  public String purchaseObject(JSONObject parameters) throws JSONException {
    if (parameters == null) {
      throw new RuntimeException(TAG + " purchaseObject requires a non-null parameter");
    }

    // This also returns null while the state is still uninitialized; canMakePayments is the call
    // that waits for the state to settle.
    if (billingState != BillingState.BILLING_SUPPORTED) {
      return null;
    }

    String id = parameters.getString("productIdentifier");
    // When set, the static value also decides the test-id handling below, instead of the requested
    // id.
    if (staticResponse != null) {
      id = staticResponse;
    }


    // test product ids keep their payload here for the purchase callbacks
    String developerPayload = Long.toString(new SecureRandom().nextLong());
    if(id.startsWith("android.test")) {
      synchronized(this) {
        // don't allow concurrent requests, to ensure we get the correct developerPayload
        while(debugDeveloperPayload != null) {
          try {
            this.wait();
          } catch (InterruptedException e){
            return null;
          }
        }
        debugDeveloperPayload = developerPayload;
      }

    }
    if(!iap.purchaseObject(id, developerPayload)) {
      return null;
    } else {
      return developerPayload;
    }
  }

  private class DrarovexPurchaseObserver extends PurchaseObserver {
    public DrarovexPurchaseObserver(Handler handler) {
      // TODO: use activity context and unbind on pause
      super(VerdeActivity.getActivity(), handler);
    }

    @Override
    public void onBillingSupported(boolean supported) {
      Log.i(TAG, "IAP supported: " + supported);
      synchronized (billingLock)
      {
        if(supported) {
          billingState = BillingState.BILLING_SUPPORTED;
        } else {
          billingState = BillingState.BILLING_NOT_SUPPORTED;
        }
        // notifyAll wakes every thread blocked in canMakePayments, not just one.
        billingLock.notifyAll();
      }
    }

    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
        int quantity, long purchaseTime, String developerPayload, String orderId,
        String signedData, String signature ) {
      Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState + " developerPayload: " + developerPayload);

      String devPayload = developerPayload;
      // For test ids the stored payload replaces the callback's payload, then the field is cleared
      // and waiters are woken.
      if(itemId.startsWith("android.test")) {
        synchronized (SKPaymentQueueProxy.this) {
          devPayload = debugDeveloperPayload;
          debugDeveloperPayload = null;
          SKPaymentQueueProxy.this.notifyAll();
        }
      }

      // A payload such as "RESTORE123" becomes "123". If the item is PURCHASED, native code is
      // first told it was bought before; the transaction result is sent in every case.
      if(devPayload.startsWith("RESTORE")) {
        devPayload = devPayload.substring("RESTORE".length());
        final CallbackPayload payload = new CallbackPayload(itemId);
        if(purchaseState == PurchaseState.PURCHASED) {
          sendProductPreviouslyPurchased(payload);
        }
      }

      final CallbackPayload payload = new CallbackPayload(devPayload, purchaseState, orderId, signedData, signature);
      sendTransactionResult(payload);
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request,
        ResponseCode responseCode) {
      Log.d(TAG, request.mProductId + ": " + responseCode);
      // An OK result is only logged; the purchase outcome arrives later through
      // onPurchaseStateChange.
      if (responseCode == ResponseCode.RESULT_OK) {
          Log.i(TAG, "purchase was successfully sent to server");
      } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
          Log.i(TAG, "user canceled purchase");
          // The payload is matched the same way as in onPurchaseStateChange, and the result is
          // reported as USER_CANCELED.
          String developerPayload = request.mDeveloperPayload;
          if (request.mProductId.startsWith("android.test")) {
            synchronized(SKPaymentQueueProxy.this) {
              developerPayload = debugDeveloperPayload;
              debugDeveloperPayload = null;
              SKPaymentQueueProxy.this.notifyAll();
            }
          }

          final CallbackPayload payload = new CallbackPayload(developerPayload, PurchaseState.USER_CANCELED);
          sendTransactionResult(payload);
      } else if (responseCode == ResponseCode.RESULT_ERROR) {
        Log.i(TAG, "error with purchase (user may of clicked outside window)");
        // An error response is reported as CANCELED, not USER_CANCELED.
        String developerPayload = request.mDeveloperPayload;
        if (request.mProductId.startsWith("android.test")) {
          synchronized(SKPaymentQueueProxy.this) {
            developerPayload = debugDeveloperPayload;
            debugDeveloperPayload = null;
            SKPaymentQueueProxy.this.notifyAll();
          }
        }

        final CallbackPayload payload = new CallbackPayload(developerPayload, PurchaseState.CANCELED);
        sendTransactionResult(payload);
      } else {
          // Other response codes are only logged, and native code gets no transaction result.
          Log.i(TAG, "purchase failed");
      }

    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request,
        ResponseCode responseCode) {
      if (responseCode == ResponseCode.RESULT_OK) {
          Log.d(TAG, "completed RestoreTransactions request");
      } else {
          Log.d(TAG, "RestoreTransactions error: "+responseCode);
      }
    }

    private void sendTransactionResult(final CallbackPayload payload) {
      // Posted to the GL thread so the native selector runs there, as in GetJarShim.
      ThreadUtils.runOnGlThread(new Runnable() {
        @Override
        public void run() {
          performSelector("purchaseStateDidChange:state:orderId:signedData:signature:", payload);
        }
      });
    }

    private void sendProductPreviouslyPurchased(final CallbackPayload payload) {
      ThreadUtils.runOnGlThread(new Runnable() {
        @Override
        public void run() {
          performSelector("productPreviouslyPurchased:", payload);
        }
      });
    }
  }
}
