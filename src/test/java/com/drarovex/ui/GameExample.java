/*
 * One Robolectric run through billing, a table, a GetJar purchase and an interstitial callback
 * against the same activity, printing what each step produced and then every recorded native call.
 */
package com.drarovex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.getjar.GetJarShim;
import com.drarovex.iap.storekit.SKPaymentQueueProxy;
import com.drarovex.sponsorpay.InterstitialLoadingStatusListenerShim;
import com.getjar.sdk.ConsumableProduct;
import com.tellatec.zombie.MarketStandIn;
import com.tellatec.zombie.NativeLibrary;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The example: plays the native game's part (in TableView's package, as JNI ignores access) and prints its calls. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

  @Test
  public void play() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // Launched through the manifest's launch intent, as the device would start the game.
    VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class,
        application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();

    MarketStandIn.install(application);
    SKPaymentQueueProxy store = new SKPaymentQueueProxy(1);
    // Idling delivers the market connection before the support check is read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("canMakePayments: " + store.canMakePayments(null));
    store.purchaseObject(new JSONObject().put("productIdentifier", "gold"));
    // Waits for the purchase outcome so its call is in the printed list.
    NativeLibrary.awaitCall("performSelector(1, purchaseStateDidChange");

    // Table handle 2 gets three rows, each 48 high.
    NativeLibrary.tables.put(2, new float[] {48, 48, 48});
    TableView table = TableView.create(activity, 2);
    activity.addContentView(table, new ViewGroup.LayoutParams(-1, -1));
    // Idling attaches and lays out the ListView so its rows exist to click.
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = (ListView) table.getChildAt(0);
    // Taps row 1, which TableViewTest shows becomes cellClicked(2, 1).
    list.performItemClick(list.getChildAt(1), 1, 0);

    GetJarShim.initializeShim();
    GetJarShim.buyConsumable(GetJarShim.createContext("application key", activity), new ConsumableProduct("gold", 25));
    // No account is set up, so the expected toast asks the player to pick one.
    System.out.println("GetJar: " + NativeLibrary.await(ShadowToast::getTextOfLatestToast));

    new InterstitialLoadingStatusListenerShim(3).onWillShowInterstitial();
    // Printed with each call's thread suffix, showing where each callback ran.
    System.out.println("Native calls:\n  " + String.join("\n  ", NativeLibrary.calls));
  }
}
