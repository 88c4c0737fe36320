/*
 * Checks that a TableView's rows, heights, taps, scrolling, reload and background all follow the
 * table data that NativeLibrary holds for the object handle.
 */
package com.drarovex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovex.activity.VerdeActivity;
import com.tellatec.zombie.NativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableViewTest {

    @Test
    public void rowsHeightsTapsAndScrollingGoThroughTheNativeSide() {
        VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        // Three rows for handle 5, with heights 40, 50 and 60.
        NativeLibrary.tables.put(5, new float[] {40, 50, 60});
        TableView table = TableView.create(activity, 5);
        activity.addContentView(table, new ViewGroup.LayoutParams(-1, -1));
        // Layout happens on the main looper, so heights and children exist only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) table.getChildAt(0);
        assertEquals(3, list.getChildCount());
        for (int row = 0; row < 3; row++) {
            ViewGroup cell = (ViewGroup) list.getChildAt(row);
            // Row 2 is expected at 40 + 10 * 2 = 60.
            assertEquals(40 + 10 * row, cell.getHeight());
            assertEquals("row " + row, ((TextView) cell.getChildAt(0)).getText().toString());
        }
        // Table 5 with the first visible row 0, 3 visible and 3 in all.
        NativeLibrary.awaitCall("onScroll(5, 0, 3, 3)");

        list.performItemClick(list.getChildAt(1), 1, 0);
        NativeLibrary.awaitCall("cellClicked(5, 1)");

        NativeLibrary.tables.put(5, new float[] {40, 40});
        // With two rows now held, the reload is expected to shrink the list to two children.
        table.reloadData();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        table._setBackgroundColor(Color.RED);
        // The colour is expected on the inner ListView, not only on the table's own frame.
        assertEquals(Color.RED, ((ColorDrawable) list.getBackground()).getColor());
    }
}
