/*
 * Stand-in for the game's native library (libverde), which is not here: Robolectric shadows of the project's
 * native methods, recording each call as "name(arguments) on thread"; table natives answer from the given rows.
 */
package com.tellatec.zombie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarovex.getjar.GetJarShim;
import com.drarovex.iap.storekit.SKPaymentQueueProxy;
import com.drarovex.sponsorpay.InterstitialLoadingStatusListenerShim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Each shadow method calls record, which takes the method name two frames up the stack and so must
 * be called directly from that method, adding it to the shared calls list. await idles the main
 * looper until its supplier gives a non-null value, and awaitCall uses it to find the first
 * recorded call starting with a prefix, holding the list's lock while it streams. The table
 * shadows look up rows in tables by handle, so rows must be put there before a table asks for
 * them.
 */
public class NativeLibrary {

  public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
  /** Row heights by table handle; row N's cell shows "row N". */
  public static final Map<Integer, float[]> tables = new ConcurrentHashMap<>();

  /** Records the call of the calling shadow method, which has the native's name. */
  private static void record(Object... arguments) {
    String list = Arrays.deepToString(arguments);
    calls.add(Thread.currentThread().getStackTrace()[2].getMethodName() + "(" + list.substring(1, list.length() - 1)
        + ") on " + Thread.currentThread().getName());
  }

  /** Runs the main looper until the value is there; fails after five seconds. */
  public static <T> T await(Supplier<T> value) {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.yield()) {
      shadowOf(Looper.getMainLooper()).idle();
      T found = value.get();
      if (found != null) {
        return found;
      }
    }
    throw new AssertionError("Timed out; native calls so far: " + calls);
  }

  public static String awaitCall(String prefix) {
    return await(() -> {
      synchronized (calls) {
        return calls.stream().filter(call -> call.startsWith(prefix)).findFirst().orElse(null);
      }
    });
  }

  @Implements(SKPaymentQueueProxy.class)
  public static class ShadowSKPaymentQueueProxy {
    @Implementation
    protected String performSelector(long invocation, String selectorName, String argumentType, boolean argument) {
      record(invocation, selectorName, argumentType, argument);
      return null;
    }
  }

  @Implements(GetJarShim.class)
  public static class ShadowGetJarShim {
    @Implementation protected static void nativeDidPurchase(String productId) { record(productId); }
  }

  @Implements(InterstitialLoadingStatusListenerShim.class)
  public static class ShadowInterstitialLoadingStatusListenerShim {
    @Implementation protected static void nativeOnInterstitialLoadingTimeOut(int delegate) { record(delegate); }
    @Implementation protected static void nativeOnInterstitialRequestError(int delegate) { record(delegate); }
    @Implementation protected static void nativeOnNoInterstitialAvailable(int delegate) { record(delegate); }
    @Implementation protected static void nativeOnWillShowInterstitial(int delegate) { record(delegate); }
    @Implementation protected static void nativeOnFinalize(int delegate) { record(delegate); }
  }

  @Implements(className = "com.drarovex.ui.TableView")
  public static class ShadowTableView extends ShadowViewGroup {
    @Implementation
    protected int rowCount(int object) {
      record(object);
      return tables.get(object).length;
    }

    @Implementation
    protected float cellHeight(int object, int row) {
      record(object, row);
      return tables.get(object)[row];
    }

    @Implementation protected void cellClicked(int object, int row) { record(object, row); }
    @Implementation protected void onScroll(int object, int first, int visible, int total) { record(object, first, visible, total); }
  }

  @Implements(className = "com.drarovex.ui.TableViewCell")
  public static class ShadowTableViewCell extends ShadowViewGroup {
    @RealObject
    private FrameLayout cell;

    @Implementation
    protected void loadView(int object, int row) {
      record(object, row);
      TextView text = new TextView(cell.getContext());
      text.setText("row " + row);
      cell.removeAllViews();
      cell.addView(text);
    }
  }
}
