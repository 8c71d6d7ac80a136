/*
 * Checks the suit grid screen, which is started with the "type" extra set to "start". setUp resets
 * the static state that the activities keep between tests: the custom-ad list, two StartActivity
 * flags and the ad cache folder. startGrid builds the screen and idles the looper, and tapSuit
 * taps a grid cell and returns the picker's gallery button. The tests follow a suit from the grid
 * to the picker, and a photo from the gallery or the camera on to the cut-out screen. They also
 * cover the offline screen, a missing extra and recreation while the camera is open. NATIVE
 * graphics mode is set so that bitmaps are really encoded and decoded.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.ServerStandIn;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikiniSuit_MainActivityTest {
    /**
     * The application object doubles as the holder of the ad ids and the static unit list that the
     * grid reads.
     */
    private BikiniSuit_DataModelJsonUnitID app;

    @Before
    public void setUp() {
        // The application is cast to BikiniSuit_DataModelJsonUnitID, so the manifest must name
        // that class as the application.
        app = (BikiniSuit_DataModelJsonUnitID) RuntimeEnvironment.getApplication();
        // Static fields survive from one test to the next in the same class loader, so each one is
        // reset here before the screen is built.
        BikiniSuit_DataModelJsonUnitID.unitList.clear();
        BikiniSuit_StartActivity.returningFromStore = false;
        BikiniSuit_StartActivity.resumeFlag = false;
        // The external storage root changes per test, so the ad cache folder is rebuilt from it
        // each time.
        BikiniSuit_StartActivity.customAdsDir = Environment.getExternalStorageDirectory() + "/apposuit/.customads";
    }

    /**
     * The looper is idled after setup so that work posted while the grid is built has run before
     * the caller looks at it.
     */
    private BikiniSuit_MainActivity startGrid() {
        Intent intent = new Intent(app, BikiniSuit_MainActivity.class).putExtra("type", "start");
        BikiniSuit_MainActivity activity = Robolectric.buildActivity(BikiniSuit_MainActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The position is an adapter position, and its view holder must already be laid out or
     * findViewHolderForAdapterPosition returns null. The tap must open a showing dialog that holds
     * the gallery button imageButton.
     */
    private static View tapSuit(BikiniSuit_MainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View gallery = picker.findViewById(R.id.imageButton);
        assertNotNull(gallery);
        return gallery;
    }

    /** The suit grid with a custom ad in its ad slot; both taps open the picker. */
    @Test
    public void suitGridShowsSuitsAndCustomAdAndOpensPicker() throws Exception {
        // These setters store the ad ids read when a suit is tapped.
        app.setCategory("admob-interstitial");
        app.setDeveloper("fb-interstitial");
        app.setRating("fb-native");
        // A single custom ad whose image URL points at the local server, so the grid's ad slot has
        // something to load.
        BikiniSuit_DataModelJsonUnitID unit = new BikiniSuit_DataModelJsonUnitID();
        unit.setImageUrl(ServerStandIn.BASE + "/images/grid_ad.png");
        unit.setAppPackage("com.example.suitad");
        BikiniSuit_DataModelJsonUnitID.unitList.add(unit);

        try (ServerStandIn server = ServerStandIn.start()) {
            Bitmap ad = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            ad.eraseColor(0xFF00FF00);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ad.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The image is served as PNG bytes under the same path that the unit's URL names.
            server.put("images/grid_ad.png", png.toByteArray());

            BikiniSuit_MainActivity activity = startGrid();
            RecyclerView grid = activity.findViewById(R.id.grid);
            // 35 items, with the custom ad at position 2, as the slot check below shows.
            assertEquals(35, grid.getAdapter().getItemCount());

            View slot = grid.findViewHolderForAdapterPosition(2).itemView;
            ImageView adImage = slot.findViewById(R.id.custom_Ad_Imageview_list);
            // The image loads off the main thread, so the test polls with idleUntil until the
            // drawable is set.
            assertTrue(ServerStandIn.idleUntil(() -> adImage.getDrawable() != null));
            assertEquals(View.VISIBLE, slot.findViewById(R.id.custom_Ad_Layout_list).getVisibility());
            slot.findViewById(R.id.custom_Ad_Layout_list).performClick();
            Intent market = shadowOf(activity).getNextStartedActivity();
            // Tapping the ad opens the store page built from the unit's package,
            // com.example.suitad.
            assertEquals(Uri.parse("market://details?id=com.example.suitad"), market.getData());

            tapSuit(activity, 0);
            // Adapter position 0 selects R.drawable.suit1 through SuitFragment's static items and
            // selectedPosition.
            assertEquals(R.drawable.suit1, (int) SuitFragment.items.get(SuitFragment.selectedPosition));
            // The picker is dismissed so that the next tap opens a new one.
            ShadowDialog.getLatestDialog().dismiss();
            // the second tap runs the AdMob then the Facebook interstitial stand-ins (no fill)
            tapSuit(activity, 1);
            // Position 1 maps to suit2, which shows that the ad slot at position 2 does not shift
            // the first two suits.
            assertEquals(R.drawable.suit2, (int) SuitFragment.items.get(SuitFragment.selectedPosition));
        }
    }

    /** Gallery and camera results start the cut-out with the photo's Uri; a cancel starts nothing. */
    @Test
    public void pickerHandsPhotoToCutOut() {
        BikiniSuit_MainActivity activity = startGrid();

        tapSuit(activity, 0).performClick();
        // The gallery is started for a result with request code 0 and ACTION_PICK.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The Uri from the result data is passed on as the "bitmap" extra to
        // BikiniSuit_SecActivity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(BikiniSuit_SecActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(picked, cut.getParcelableExtra("bitmap"));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera app is registered for ACTION_IMAGE_CAPTURE, so that the capture intent resolves
        // to an app.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tapSuit(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButton2).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera uses request code 1, and its output Uri comes from the app's provider
        // authority.
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.norronix.BikiniSuitPhotoEditor.provider", output.getAuthority());
        // Clearing the started activities lets the null check below see only what the results
        // start.
        shadowOf(activity).clearNextStartedActivities();

        // A cancelled capture must start nothing.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A successful capture carries no data, so the screen must fall back to the output Uri it
        // handed to the camera.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cut = shadowOf(activity).getNextStartedActivity();
        assertNotNull(cut);
        assertEquals(output, cut.getParcelableExtra("bitmap"));
    }

    /** Offline the grid is set up all the same; without extras the create ends in its error toast. */
    @Test
    public void gridOfflineAndNoneWithoutExtras() {
        // With no "type" extra, setup ends with the "Something Wrong" toast.
        Robolectric.buildActivity(BikiniSuit_MainActivity.class, new Intent(app, BikiniSuit_MainActivity.class)).setup();
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());

        // Both network types are marked disconnected, which has the same effect as
        // setOnline(false) in BikiniSuit_StartActivityTest.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline, the screen warns with a toast but still builds the grid.
        BikiniSuit_MainActivity activity = startGrid();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.grid));
    }

    /** Recreated while the camera is in front: one suit grid, and the photo still reaches the cut-out. */
    @Test
    public void recreationKeepsOneGridAndTheCameraPhoto() {
        ActivityController<BikiniSuit_MainActivity> controller = Robolectric.buildActivity(BikiniSuit_MainActivity.class,
                new Intent(app, BikiniSuit_MainActivity.class).putExtra("type", "start")).setup();
        // as openCamera leaves it
        Uri output = Uri.parse("content://com.norronix.BikiniSuitPhotoEditor.provider/photo.png");
        // photoUri is set on the first instance, so it must carry over to the recreated one.
        controller.get().photoUri = output;

        BikiniSuit_MainActivity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // layoutmain must hold exactly one child after recreation, not a second grid added on top
        // of the first.
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.layoutmain)).getChildCount());
        // The camera result is delivered straight to the new instance with request code 1 and no
        // data.
        recreated.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(recreated).getNextStartedActivity().getParcelableExtra("bitmap"));
    }
}
