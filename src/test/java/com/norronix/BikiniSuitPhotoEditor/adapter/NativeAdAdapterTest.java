/*
 * Launches the main screen on its start tab and checks that the ad slots NativeAdAdapter inserts
 * into the suit grid line up with the marker entries in SuitFragment's static items list. A second
 * adapter, built over the same items after the first, shows a different slot list.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_MainActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {

    /**
     * Collects, in ascending order, every position whose view type is 900, which the assertions
     * below treat as the ad slot type.
     */
    private static List<Integer> adPositions(RecyclerView.Adapter<?> adapter) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) == 900)
                positions.add(i);
        return positions;
    }

    /**
     * SuitFragment puts its markers where the first grid's ads go (2, 9, 16, 23, 30); later grids
     * have no ad at 2. Without custom units a failed native ad leaves the slot empty.
     */
    @Test
    public void adSlotsFallOnSuitFragmentMarkers() {
        // unitList is static and shared by every test in the run; emptying it means no custom unit
        // can fill a slot.
        BikiniSuit_DataModelJsonUnitID.unitList.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_MainActivity.class)
                .putExtra("type", "start");
        BikiniSuit_MainActivity activity = Robolectric.buildActivity(BikiniSuit_MainActivity.class, intent)
                .setup().get();
        // Runs the work posted to the main looper, so the grid is laid out and pending callbacks
        // have run before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> markers = new ArrayList<>();
        List<Integer> suits = new ArrayList<>();
        // Splits the items into markers (222 or 666) and drawable ids; the assertions expect 35
        // items, five markers and thirty suits.
        for (int i = 0; i < SuitFragment.items.size(); i++) {
            int item = SuitFragment.items.get(i);
            if (item == 222 || item == 666)
                markers.add(i);
            else
                suits.add(item);
        }
        assertEquals(Arrays.asList(2, 9, 16, 23, 30), markers);
        // The first marker must be 222 in particular; the others may be either value.
        assertEquals(222, (int) SuitFragment.items.get(2));
        assertEquals(30, suits.size());
        assertEquals(R.drawable.suit1, (int) suits.get(0));
        assertEquals(R.drawable.suit30, (int) suits.get(29));

        RecyclerView grid = activity.findViewById(R.id.grid);
        // The adapter's type-900 positions must match the marker indices found above, one for one.
        assertEquals(markers, adPositions(grid.getAdapter()));
        // Position 2 is on screen after setup, so its holder exists; both the native and the
        // custom containers must be GONE.
        View slot = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, slot.findViewById(R.id.fb_native_ad_container).getVisibility());
        assertEquals(View.GONE, slot.findViewById(R.id.custom_Ad_Layout_list).getVisibility());

        // Built with a null first argument over the same items and the same activity; its slot
        // list keeps the last four markers.
        NativeAdAdapter later = NativeAdAdapter.AdapterBuilder
                .create(null, new ImageGridAdapter(activity, SuitFragment.items), activity).build();
        assertEquals(Arrays.asList(9, 16, 23, 30), adPositions(later));
    }
}
