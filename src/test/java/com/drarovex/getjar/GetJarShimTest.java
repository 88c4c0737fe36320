/*
 * Robolectric tests of GetJarShim against the SDK classes under stubs; NativeLibrary records each
 * native call as a string, and its await helpers wait for results that come from other threads.
 */
package com.drarovex.getjar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.drarovex.activity.VerdeActivity;
import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.tellatec.zombie.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetJarShimTest {

	private VerdeActivity activity;

	@Before
	public void setUp() {
		// Built first so VerdeActivity.getActivity and its GL thread exist for the shim.
		activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
		GetJarShim.initializeShim();
		// Cleared after set-up so each test sees only the calls it caused.
		NativeLibrary.calls.clear();
	}

	@Test
	public void buyingAsksForAnAccountThenShowsTheGetJarPageForTheProduct() {
		// An empty key, which GetJarManager.createContext rejects by throwing, is expected to give
		// null here.
		assertNull(GetJarShim.createContext("", activity));
		GetJarContext context = GetJarShim.createContext("key", "encryption key", activity);
		assertThrows(IllegalArgumentException.class, () -> GetJarShim.buyConsumable(context, null));
		GetJarShim.buyConsumable(context, new ConsumableProduct("gold", 25));
		// With no account on the device, the user check answers null on its own thread, so the
		// toast is awaited rather than read at once.
		assertEquals("Please pick a user account to continue.", NativeLibrary.await(ShadowToast::getTextOfLatestToast));

		// Adding an account makes it the device's first, so the next purchase gets a user and
		// reaches the page, which here is an alert titled with the product id.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		GetJarShim.buyConsumable(GetJarShim.createContext("key", activity), new ConsumableProduct("gold", 25));
		assertEquals("gold", shadowOf(NativeLibrary.await(ShadowAlertDialog::getLatestAlertDialog)).getTitle());
	}

	@Test
	public void reportedPurchaseReachesNativeOnTheGlThread() {
		Bundle result = new Bundle();
		result.putSerializable("purchase", new PurchaseSucceededResponse("gold"));
		// Result code 0 with the response under the purchase key; the expected call shows the
		// product id reaching native code on the GL thread.
		new GetJarShim().new RewardsReceiver().send(0, result);
		assertNotNull(NativeLibrary.awaitCall("nativeDidPurchase(gold) on GLThread"));
	}
}
