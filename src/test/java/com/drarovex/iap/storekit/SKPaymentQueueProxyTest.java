/*
 * Robolectric tests of SKPaymentQueueProxy against MarketStandIn, bound in place of the market's
 * billing service; the delegate handle 1 shows up as the first argument of each recorded
 * performSelector call.
 */
package com.drarovex.iap.storekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.iap.Consts;
import com.drarovex.iap.Consts.ResponseCode;
import com.tellatec.zombie.MarketStandIn;
import com.tellatec.zombie.NativeLibrary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SKPaymentQueueProxyTest {

  /**
   * Prefix of the recorded call for a purchase-state change of delegate 1.
   */
  private static final String STATE_DID_CHANGE = "performSelector(1, purchaseStateDidChange:state:orderId:signedData:signature:, ";

  private final Application application = RuntimeEnvironment.getApplication();
  private MarketStandIn market;

  @Before
  public void setUp() throws Exception {
    // Sets VerdeActivity.getActivity, which the billing and meta-data code reach for.
    Robolectric.buildActivity(VerdeActivity.class).setup();
    // Installed before any proxy is made, so the proxy's bind resolves to this service.
    market = MarketStandIn.install(application);
    NativeLibrary.calls.clear();
  }

  private SKPaymentQueueProxy connectedProxy() {
    SKPaymentQueueProxy proxy = new SKPaymentQueueProxy(1);
    // The bind's onServiceConnected is delivered on the main looper, so idling it connects the
    // proxy and sends its queued requests.
    shadowOf(Looper.getMainLooper()).idle();
    return proxy;
  }

  private String buy(SKPaymentQueueProxy proxy, ResponseCode answer) throws Exception {
    NativeLibrary.calls.clear();
    market.answerPurchasesWith(answer);
    String payload = proxy.purchaseObject(new JSONObject().put("productIdentifier", "gold"));
    // purchaseObject returns the payload it sent; replacing it with PAYLOAD keeps the assertions
    // independent of its value.
    return NativeLibrary.awaitCall(STATE_DID_CHANGE).replace(payload, "PAYLOAD");
  }

  @Test
  public void canMakePaymentsAnswersWhetherTheMarketSupportsBilling() {
    assertEquals("true", connectedProxy().canMakePayments(null));
    // After this, bindService fails for the action, so a fresh proxy cannot start the billing
    // check and is expected to answer false.
    shadowOf(application).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
    assertEquals("false", new SKPaymentQueueProxy(1).canMakePayments(null));
  }

  @Test
  public void purchaseOutcomeAndRestoreReachTheDelegateOnTheGlThread() throws Exception {
    SKPaymentQueueProxy proxy = connectedProxy();
    // A cancel by the user is expected to surface as USER_CANCELED, the extra state Consts adds
    // after the market's own.
    String call = buy(proxy, ResponseCode.RESULT_USER_CANCELED);
    assertTrue(call, call.startsWith(STATE_DID_CHANGE + "[\"PAYLOAD\",\"USER_CANCELED\"], true) on GLThread"));
    // Any other failure code, here RESULT_ERROR, is expected to surface as CANCELED.
    call = buy(proxy, ResponseCode.RESULT_ERROR);
    assertTrue(call, call.startsWith(STATE_DID_CHANGE + "[\"PAYLOAD\",\"CANCELED\"]"));
    call = buy(proxy, ResponseCode.RESULT_OK);
    // MarketStandIn numbers purchase requests from 1 on its own counter, so this third purchase is
    // order3; after the order id come the signed data and signature.
    assertTrue(call, call.startsWith(STATE_DID_CHANGE + "[\"PAYLOAD\",\"PURCHASED\",\"order3\",\"{"));
    // The signed data is embedded as a JSON string, so its quotes arrive escaped.
    assertTrue(call, call.contains("\\\"productId\\\":\\\"gold\\\""));

    NativeLibrary.calls.clear();
    // A purchase broadcast with no request behind it, as when transactions are restored.
    market.broadcastPurchase("order9", "gold", "RESTORE42");
    NativeLibrary.awaitCall(STATE_DID_CHANGE);
    // Expected order: productPreviouslyPurchased first, then the state change carrying 42 and the
    // order id.
    assertTrue(NativeLibrary.calls.get(0).startsWith("performSelector(1, productPreviouslyPurchased:, [\"gold\"], true)"));
    assertTrue(NativeLibrary.calls.get(1).startsWith(STATE_DID_CHANGE + "[\"42\",\"PURCHASED\",\"order9\""));
  }

  @Test
  public void purchaseObjectRefusesNullParametersAndUnsupportedBilling() throws Exception {
    SKPaymentQueueProxy proxy = new SKPaymentQueueProxy(1);
    assertThrows(RuntimeException.class, () -> proxy.purchaseObject(null));
    // The main looper is not idled, so no connection or billing answer has come yet, and
    // purchaseObject is expected to give null.
    assertNull(proxy.purchaseObject(new JSONObject().put("productIdentifier", "gold")));
  }

  @Test
  public void staticResponseTestProductCarriesTheReturnedPayload() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putString("drarovex.iap.static_response", "android.test.purchased");
    // Sets the manifest meta-data that MetaData.getMetaData reads.
    shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
    String call = buy(connectedProxy(), ResponseCode.RESULT_OK);
    assertTrue(call, call.startsWith(STATE_DID_CHANGE + "[\"PAYLOAD\",\"PURCHASED\""));
    // The product sent becomes the meta-data's value instead of gold, and MarketStandIn drops the
    // payload for android.test. items, yet the returned payload is still expected in the call.
    assertTrue(call, call.contains("\\\"productId\\\":\\\"android.test.purchased\\\""));
  }
}
