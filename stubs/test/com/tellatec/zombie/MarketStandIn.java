/*
 * Stand-in for the market's in-app billing service, which this machine has not. It sells nothing: a purchase
 * is answered RESULT_USER_CANCELED unless a test's own answerPurchasesWith call says otherwise (RESULT_OK: paid).
 */
package com.tellatec.zombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;
import com.drarovex.iap.Consts;
import com.drarovex.iap.Consts.ResponseCode;

import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketStandIn extends IMarketBillingService.Stub {

  private final Application application;
  private ResponseCode purchaseAnswer = ResponseCode.RESULT_USER_CANCELED;
  private long lastRequestId;

  private MarketStandIn(Application application) {
    this.application = application;
  }

  public static MarketStandIn install(Application application) {
    MarketStandIn market = new MarketStandIn(application);
    shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
        new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
    return market;
  }

  public void answerPurchasesWith(ResponseCode answer) {
    purchaseAnswer = answer;
  }

  @Override
  public Bundle sendBillingRequest(Bundle request) {
    Bundle reply = new Bundle();
    // Every request, whatever its method, is answered RESULT_OK, whereas the market can answer
    // other codes.
    reply.putInt("RESPONSE_CODE", ResponseCode.RESULT_OK.ordinal());
    if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
      String itemId = request.getString("ITEM_ID");
      long requestId = ++lastRequestId;
      reply.putLong("REQUEST_ID", requestId);
      reply.putParcelable("PURCHASE_INTENT",
          PendingIntent.getActivity(application, 0, new Intent("com.android.vending.billing.BUY"), 0));
      // The response code is broadcast at once, before any buy page; the market sends it after the
      // user's choice.
      application.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
          .putExtra("request_id", requestId).putExtra("response_code", purchaseAnswer.ordinal()));
      if (purchaseAnswer == ResponseCode.RESULT_OK) {
        broadcastPurchase("order" + requestId, itemId, request.getString("DEVELOPER_PAYLOAD"));
      }
    }
    return reply;
  }

  /** One purchased order, signed; as in the market's static responses, android.test. items have no payload. */
  public void broadcastPurchase(String orderId, String productId, String developerPayload) {
    try {
      JSONObject order = new JSONObject().put("orderId", orderId).put("productId", productId)
          .put("purchaseState", 0).put("purchaseTime", System.currentTimeMillis())
          .put("developerPayload", productId.startsWith("android.test.") ? null : developerPayload);
      String signedData = new JSONObject().put("orders", new JSONArray().put(order)).toString();
      Signature signature = Signature.getInstance("SHA1withRSA");
      // A new key pair per call, so no app's public key verifies this signature, unlike the
      // market's.
      signature.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
      signature.update(signedData.getBytes("UTF-8"));
      application.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", signedData)
          .putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
