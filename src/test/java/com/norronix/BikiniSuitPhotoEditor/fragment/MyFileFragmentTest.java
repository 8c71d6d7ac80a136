/*
 * Drives the main screen's gallery tab end to end under Robolectric. One test saves two photos,
 * taps them in order, follows the second tap through a loading dialog and a failed interstitial
 * load to the viewer, deletes a photo there and checks the list after the gallery resumes. The
 * other runs a local HTTP server with one custom ad unit and checks that its image is cached, that
 * a click opens the store link, and what happens for a GIF and for a missing image. Static fields
 * on the start activity and on the data model carry state between tests, so each test begins by
 * resetting them.
 */
package com.norronix.BikiniSuitPhotoEditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_ImageshowActivity;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_ImageshowActivityTest;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_MainActivity;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_StartActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MyFileFragmentTest {

    /**
     * Puts back the static flags and paths that earlier tests or activities may have changed;
     * customAdsDir is the folder the custom ad test checks for cached images.
     */
    @Before
    public void resetStatics() {
        BikiniSuit_DataModelJsonUnitID.unitList.clear();
        BikiniSuit_StartActivity.resumeFlag = false;
        BikiniSuit_StartActivity.reloadFiles = true;
        BikiniSuit_StartActivity.deletedFilePath = "";
        BikiniSuit_StartActivity.customAdsDir = Environment.getExternalStorageDirectory() + "/apposuit/.customads";
    }

    @Test
    public void listsNewestFirstOpensViewerAndDropsDeletedPhoto() throws Exception {
        // The larger third argument belongs to 2000.jpg, and the assertions expect that file at
        // position 0.
        File older = BikiniSuit_ImageshowActivityTest.savePhoto("1000.jpg", Color.BLUE, 1_000_000L);
        File newer = BikiniSuit_ImageshowActivityTest.savePhoto("2000.jpg", Color.RED, 2_000_000L);
        // The cast holds only because the test application is an instance of the data model class.
        BikiniSuit_DataModelJsonUnitID app = (BikiniSuit_DataModelJsonUnitID) RuntimeEnvironment.getApplication();
        app.setCategory("admob-interstitial");
        app.setDeveloper("fb-interstitial");

        // as the start screen's My Creation button starts it
        BikiniSuit_StartActivity.startFlag = true;
        BikiniSuit_StartActivity.galleryFlag = true;
        Intent start = new Intent(app, BikiniSuit_MainActivity.class).putExtra("type", "gallery");
        ActivityController<BikiniSuit_MainActivity> controller = Robolectric.buildActivity(BikiniSuit_MainActivity.class, start).setup();
        BikiniSuit_MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.grid1);
        // Exactly the two saved photos: this grid gets no extra rows.
        assertEquals(2, grid.getAdapter().getItemCount());
        // another screen's grid, with a loading dialog of its own
        Robolectric.buildActivity(BikiniSuit_MainActivity.class, start).setup();

        // The first tap opens the viewer at once, with the newer photo's absolute path in the file
        // extra.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(newer.getAbsolutePath(), first.getStringExtra("file"));

        // second tap: the interstitial stand-ins answer "no fill", then the viewer opens
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The latest dialog must belong to main and not to the activity built just above, whose
        // own dialog was created earlier.
        assertSame(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Nothing starts before the failed load is answered on the main looper.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Idles until a start is queued; peek leaves the intent in place for the next line to
        // take.
        ServerStandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(older.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("file"));

        // Opens the viewer with the first intent, which points at the newer photo; button5
        // followed by the positive choice must delete that file.
        BikiniSuit_ImageshowActivity viewer = Robolectric.buildActivity(BikiniSuit_ImageshowActivity.class, first).setup().get();
        viewer.findViewById(R.id.button5).performClick();
        BikiniSuit_ImageshowActivityTest.choose(DialogInterface.BUTTON_POSITIVE);
        // Sends the gallery to the background and back, so its restart and resume steps run on the
        // changed folder.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(newer.exists());
        // Only the older photo is left, and it has moved to position 0.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(older.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void withoutNativeAdShowsFirstCustomAdThatOpensStore() throws Exception {
        // With no records the server serves only what put adds; leaving the try block stops its
        // process.
        try (ServerStandIn server = ServerStandIn.start()) {
            // Compresses an 8 by 8 bitmap to PNG so the server has real image bytes to serve.
            Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.put("images/ad.png", png.toByteArray());
            // A single unit with an image on the local server and a package name; as the only
            // entry it is the first ad.
            BikiniSuit_DataModelJsonUnitID unit = new BikiniSuit_DataModelJsonUnitID();
            unit.setImageUrl(ServerStandIn.BASE + "/images/ad.png");
            unit.setAppPackage("com.example.suitad");
            BikiniSuit_DataModelJsonUnitID.unitList.add(unit);

            Intent start = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_MainActivity.class).putExtra("type", "gallery");
            BikiniSuit_MainActivity main = Robolectric.buildActivity(BikiniSuit_MainActivity.class, start).setup().get();
            View card = main.findViewById(R.id.cardview_MyFile);
            View label = main.findViewById(R.id.custom_Ad_TextView_MyFile);
            // The image reply comes in asynchronously, so the main looper is idled with short
            // sleeps, for at most ten seconds, until the label shows.
            assertTrue(ServerStandIn.idleUntil(() -> label.getVisibility() == View.VISIBLE));
            assertEquals(View.VISIBLE, card.getVisibility());
            // The PNG is stored in customAdsDir under the file name taken from its URL.
            assertTrue(new File(BikiniSuit_StartActivity.customAdsDir, "ad.png").exists());

            main.findViewById(R.id.custom_Ad_Layout_MyFile).performClick();
            // The click starts an intent whose data is the details link built from the unit's
            // package.
            assertEquals("market://details?id=com.example.suitad", shadowOf(main).getNextStartedActivity().getDataString());

            // An animated ad shows but is not cached; an ad whose image fails is hidden.
            server.put("images/ad.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
            // The same unit object is reused; each new activity reads whatever URL it holds at
            // that moment.
            unit.setImageUrl(ServerStandIn.BASE + "/images/ad.gif");
            View gifLabel = Robolectric.buildActivity(BikiniSuit_MainActivity.class, start).setup().get().findViewById(R.id.custom_Ad_TextView_MyFile);
            assertTrue(ServerStandIn.idleUntil(() -> gifLabel.getVisibility() == View.VISIBLE));
            // The GIF is shown but is not written to the cache folder.
            assertFalse(new File(BikiniSuit_StartActivity.customAdsDir, "ad.gif").exists());
            // none.png was never put, so the server has nothing to return and the card has to end
            // up GONE.
            unit.setImageUrl(ServerStandIn.BASE + "/images/none.png");
            View noCard = Robolectric.buildActivity(BikiniSuit_MainActivity.class, start).setup().get().findViewById(R.id.cardview_MyFile);
            assertTrue(ServerStandIn.idleUntil(() -> noCard.getVisibility() == View.GONE));
        }
    }
}
