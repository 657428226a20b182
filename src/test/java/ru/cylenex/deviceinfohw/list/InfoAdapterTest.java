/*
 * Binds one list row inside a Robolectric host with no click listener, then checks its text, its
 * icon and what a click does.
 */
package ru.cylenex.deviceinfohw.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoAdapterTest {

    @Test
    public void withoutAListenerATapDoesNothingAndHiddenIconsStayHidden() {
        List<InfoItems.InfoItem> items = new ArrayList<>();
        InfoItems.addItem(items, "SL1", "ACCELEROMETER", "Accel", "Bosch", null);
        // The listener is null, so the click below passes only if the adapter skips the callback
        // rather than throwing.
        InfoAdapter adapter = new InfoAdapter(items, null, false);
        InfoAdapter.InfoViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performClick();
        // The two text arguments are joined by a newline, and the item added with a null last
        // argument keeps its icon GONE.
        assertEquals("Accel\nBosch", holder.contentView.getText().toString());
        assertEquals(View.GONE, holder.iconView.getVisibility());
    }
}
