/*
 * Checks the "more apps" screen against a local ServerStandIn that answers "moreapps" with a list.
 * Entries are split on "^^", and each entry holds image URL, package and name split on "**".
 * Entries with no image URL or no name are left out of the grid, and each icon is loaded from its
 * URL. A tap on an item opens its store page. When the request fails or the list is empty, the
 * progress dialog is dismissed and an error toast is shown.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_MoreActivityTest {

    /**
     * The screen is built with a plain intent and no extras, then fully set up.
     */
    private static BikiniSuit_MoreActivity startMore() {
        // as the start screen's More button starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_MoreActivity.class);
        return Robolectric.buildActivity(BikiniSuit_MoreActivity.class, start).setup().get();
    }

    /**
     * A 16x16 PNG of one colour, so that a decoded icon can be checked by its colour.
     */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The centre pixel of the decoded icon is read, for example (8, 8) for a 16x16 image.
     */
    private static int iconColour(GridView grid, int position) {
        Drawable icon = ((ImageView) grid.getChildAt(position).findViewById(R.id.thumbImage)).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void fillsGridFromServerAndOpensStore() throws Exception {
        String images = ServerStandIn.BASE + "/images/";
        // The four entries are red (kept), noicon (no URL, dropped), noname (no name, dropped) and
        // green (kept), which leaves two grid items. blue.png is never served.
        try (ServerStandIn server = ServerStandIn.start("moreapps",
                images + "red.png**com.example.red**Red Studio^^**com.example.noicon**No Icon^^"
                        + images + "blue.png**com.example.noname**^^"
                        + images + "green.png**com.example.green**Green Lab")) {
            server.put("images/red.png", png(Color.RED));
            server.put("images/green.png", png(Color.GREEN));
            BikiniSuit_MoreActivity more = startMore();
            GridView grid = more.findViewById(R.id.more_grid);
            // Icons load asynchronously, so the test polls until both items are shown and both
            // have a drawable.
            assertTrue(ServerStandIn.idleUntil(() -> grid.getChildCount() == 2
                    && grid.getChildAt(0).<ImageView>findViewById(R.id.thumbImage).getDrawable() != null
                    && grid.getChildAt(1).<ImageView>findViewById(R.id.thumbImage).getDrawable() != null));
            // Once the list is loaded, the progress dialog is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Red Studio", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
            assertEquals("Green Lab", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());
            assertEquals(Color.RED, iconColour(grid, 0));
            assertEquals(Color.GREEN, iconColour(grid, 1));

            // The click on position 1 opens the store page for the second kept entry,
            // com.example.green.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Intent market = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.example.green", market.getDataString());
        }
    }

    @Test
    public void serverErrorOrEmptyListDismissesDialogWithToast() throws Exception {
        // no server: the request fails
        BikiniSuit_MoreActivity more = startMore();
        Dialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(ServerStandIn.idleUntil(() -> !progress.isShowing()));
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());

        // a server with no list answers "no" with an empty data array
        try (ServerStandIn server = ServerStandIn.start()) {
            // The toast record is cleared, so the next check sees only the empty-list toast.
            ShadowToast.reset();
            BikiniSuit_MoreActivity empty = startMore();
            Dialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(ServerStandIn.idleUntil(() -> !dialog.isShowing()));
            assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());
            // On the empty reply the grid is never given an adapter.
            assertNull(((GridView) empty.findViewById(R.id.more_grid)).getAdapter());
        }
    }
}
