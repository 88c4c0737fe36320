/*
 * Talks to the market's billing service: run sends a request at once when bound, and otherwise
 * binds on the first waiting request and queues it until onServiceConnected sends the queue in
 * order. send makes the blocking call and passes the reply's code to the request's onReply, which
 * reports through the handler or, for an accepted purchase, files it and opens the buy page. From
 * construction the instance also hears the market's broadcasts: a response code settles a filed
 * purchase, and a state change yields one observer call per order.
 */
package com.drarovex.iap;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The connection to the market billing service; the market's answers reach the observer on the handler's thread. */
public class BillingService extends BroadcastReceiver implements ServiceConnection {

  private final Context mContext;
  private final Handler mHandler;
  private final PurchaseObserver mObserver;
  /**
   * Null until onServiceConnected and again after onServiceDisconnected; run tests it to choose
   * between sending and queueing.
   */
  private IMarketBillingService mService;
  /**
   * Requests made before the connection, in call order; non-empty exactly while a bind is under
   * way.
   */
  private final List<BillingRequest> mPendingRequests = new ArrayList<>();
  /** Purchases that the market took, by request id, until their response code comes. */
  private final Map<Long, RequestPurchase> mSentPurchases = new HashMap<>();

  BillingService(Handler handler, PurchaseObserver observer) {
    // The observer's activity must be set, since its application context does the registering, the
    // binding and the package name lookups.
    mContext = observer.mActivity.getApplicationContext();
    mHandler = handler;
    mObserver = observer;
    // Registered here, so broadcasts can arrive as soon as the object exists, even before any
    // request is run.
    IntentFilter filter = new IntentFilter("com.android.vending.billing.RESPONSE_CODE");
    filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
    mContext.registerReceiver(this, filter);
  }

  /** A request by its method; the plain one checks whether billing is supported. */
  class BillingRequest {
    /**
     * Sent to the market as it stands; subclasses add their own keys after the base constructor
     * has put the common ones.
     */
    final Bundle mRequest = new Bundle();

    BillingRequest(String method) {
      mRequest.putString("BILLING_REQUEST", method);
      mRequest.putInt("API_VERSION", 1);
      mRequest.putString("PACKAGE_NAME", mContext.getPackageName());
    }

    /**
     * Only whether the code is RESULT_OK reaches the observer; the reply Bundle is not read, and
     * the post moves the call onto the handler's thread.
     */
    void onReply(final ResponseCode responseCode, Bundle reply) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mObserver.onBillingSupported(responseCode == ResponseCode.RESULT_OK);
        }
      });
    }
  }

  public class RequestPurchase extends BillingRequest {
    public final String mProductId;
    public final String mDeveloperPayload;

    RequestPurchase(String productId, String developerPayload) {
      super("REQUEST_PURCHASE");
      mProductId = productId;
      mDeveloperPayload = developerPayload;
      mRequest.putString("ITEM_ID", productId);
      mRequest.putString("DEVELOPER_PAYLOAD", developerPayload);
    }

    @Override
    void onReply(ResponseCode responseCode, Bundle reply) {
      // The purchase is filed under the market's REQUEST_ID before the buy page opens, so the
      // RESPONSE_CODE broadcast for that id can find it; startBuyPageActivity runs on the sending
      // thread, not through the handler.
      if (responseCode == ResponseCode.RESULT_OK) {
        mSentPurchases.put(reply.getLong("REQUEST_ID"), this);
        mObserver.startBuyPageActivity(reply.getParcelable("PURCHASE_INTENT"));
      } else {
        // A refused purchase is answered at once, with no broadcast awaited and nothing filed.
        postRequestPurchaseResponse(this, responseCode);
      }
    }
  }

  public class RestoreTransactions {
  }

  /** Sends the request, or keeps it until the connection is made; false when the bind or the request fails. */
  synchronized boolean run(BillingRequest request) {
    if (mService != null) {
      return send(request);
    }
    // While requests are pending, a bind is already under way.
    if (mPendingRequests.isEmpty() && !mContext.bindService(
        new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE)) {
      // Bind refused: the request is not queued and the caller gets false.
      return false;
    }
    // Two calls before the connection: the first binds and queues, the second only queues, and
    // both go out in that order from onServiceConnected.
    mPendingRequests.add(request);
    return true;
  }

  private boolean send(BillingRequest request) {
    try {
      Bundle reply = mService.sendBillingRequest(request.mRequest);
      // The reply's integer is used as an ordinal of ResponseCode, so 0 gives RESULT_OK and 6
      // RESULT_ERROR; a number outside 0 to 6 throws ArrayIndexOutOfBoundsException, which the
      // catch, being for RemoteException only, does not take.
      request.onReply(ResponseCode.values()[reply.getInt("RESPONSE_CODE")], reply);
      return true;
    } catch (RemoteException e) {
      Log.e("BillingService", "Billing request failed", e);
      return false;
    }
  }

  @Override
  public synchronized void onServiceConnected(ComponentName name, IBinder service) {
    mService = IMarketBillingService.Stub.asInterface(service);
    // Runs under the same lock as run, so no request can join the queue while it drains; send's
    // false results are dropped here.
    for (BillingRequest request : mPendingRequests) {
      send(request);
    }
    // Emptied after sending, so a later disconnect finds an empty queue and the next run binds
    // again.
    mPendingRequests.clear();
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName name) {
    mService = null;
  }

  @Override
  public synchronized void onReceive(Context context, Intent intent) {
    if ("com.android.vending.billing.RESPONSE_CODE".equals(intent.getAction())) {
      // remove makes each filed purchase settle once; a repeated, unknown or missing id (missing
      // gives -1) finds nothing and is ignored.
      RequestPurchase request = mSentPurchases.remove(intent.getLongExtra("request_id", -1));
      if (request != null) {
        // A broadcast without response_code counts as RESULT_ERROR.
        postRequestPurchaseResponse(request, ResponseCode.values()[intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())]);
      }
    } else {
      // The filter holds only two actions, so this branch is the PURCHASE_STATE_CHANGED broadcast.
      purchaseStateChanged(intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
    }
  }

  private void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mObserver.onRequestPurchaseResponse(request, responseCode);
      }
    });
  }

  /** Each order goes to the observer, with the signed data and signature as they came. */
  private void purchaseStateChanged(final String signedData, final String signature) {
    try {
      JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
      for (int i = 0; i < orders.length(); i++) {
        JSONObject order = orders.getJSONObject(i);
        // Ordinal again: 0 is PURCHASED, 1 CANCELED, 2 REFUNDED, following Consts.
        final PurchaseState purchaseState = PurchaseState.values()[order.getInt("purchaseState")];
        final String productId = order.getString("productId");
        // Missing keys give 0 for the time and an empty string for the payload and order id.
        final long purchaseTime = order.optLong("purchaseTime");
        final String developerPayload = order.optString("developerPayload");
        final String orderId = order.optString("orderId");
        // One post per order, in array order; if the third order fails to parse, the first two are
        // already posted and the rest are skipped.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // The quantity passed is 1 for every order.
            mObserver.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
                developerPayload, orderId, signedData, signature);
          }
        });
      }
    } catch (JSONException e) {
      Log.e("BillingService", "Unreadable purchase state: " + signedData, e);
    }
  }
}
