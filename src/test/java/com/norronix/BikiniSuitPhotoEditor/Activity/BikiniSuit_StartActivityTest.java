/*
 * Checks the launch screen against a local ServerStandIn that answers the config, custom-ad and
 * update requests. The config reply is a status word followed by the ad ids, joined with "****". A
 * status of "yes" brings up the update dialog. The custom-ad list is stored in
 * BikiniSuit_DataModelJsonUnitID's static lists and its images are cached under customAdsDir, so a
 * later launch in the same process can show one. Further tests cover the retry button when
 * offline, every start-screen button and the back prompt, a notification access that is already
 * granted, and the two private reply parsers called through reflection.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.ServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_StartActivityTest {
    /**
     * These are the id fields that follow the status word in a config reply; the last one is the
     * one that getDeveloper returns.
     */
    private static final String IDS = "****banner****inter****app****native****nbanner****fbbanner****fbinter";
    /**
     * The store link prefix; each expected link appends a package to it.
     */
    private static final String MARKET = "market://details?id=";

    @Before
    public void reset() {
        // Both static lists live for the process, so each is emptied here or entries from an
        // earlier test would remain.
        BikiniSuit_DataModelJsonUnitID.unitList.clear();
        BikiniSuit_DataModelJsonUnitID.urlList.clear();
        // Set once per class load; each test has its own external storage.
        BikiniSuit_StartActivity.customAdsDir = Environment.getExternalStorageDirectory() + "/apposuit/.customads";
    }

    /**
     * The activity is built with no intent extras.
     */
    private static BikiniSuit_StartActivity launch() {
        return Robolectric.buildActivity(BikiniSuit_StartActivity.class).setup().get();
    }

    /** The showing dialog that holds the view with this id, or null. */
    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Both mobile and Wi-Fi are set, so any connectivity check sees the same state whichever type
     * it asks about.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true,
                    online ? State.CONNECTED : State.DISCONNECTED));
        }
    }

    @Test
    public void launchOnlineShowsPromptUpdateDialogAndCustomAd() throws Exception {
        String ads = ServerStandIn.BASE + "/images/ad1.png**com.example.ad.one**Ad One^^"
                + ServerStandIn.BASE + "/images/ad2.png**com.example.ad.two**Ad Two";
        // The keys name the request to answer and are followed by the reply body. The update reply
        // holds the message, button label and package joined with "****".
        try (ServerStandIn s = ServerStandIn.start("json", "yes" + IDS, "customads", ads,
                "update", "v2:Tip: New suits are here****Get It****com.example.update")) {
            Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.MAGENTA);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Only ad1.png is served; the second launch shows that first ad.
            s.put("images/ad1.png", png.toByteArray());

            BikiniSuit_StartActivity activity = launch();
            // The notification-access dialog is answered first. Its allow button opens the
            // notification-listener settings and closes the dialog.
            dialogWith(R.id.btn_notification_alert_allow).findViewById(R.id.btn_notification_alert_allow).performClick();
            assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                    shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(dialogWith(R.id.btn_notification_alert_allow));

            // Status "yes": the update dialog with the server's texts.
            assertTrue(ServerStandIn.idleUntil(() -> dialogWith(R.id.textView6) != null
                    && BikiniSuit_DataModelJsonUnitID.unitList.size() == 2));
            // The update dialog shows the server's message and button label, and its button opens
            // the update package's store page.
            Dialog update = dialogWith(R.id.textView6);
            assertEquals("Tip: New suits are here", ((TextView) update.findViewById(R.id.textView6)).getText().toString());
            Button get = update.findViewById(R.id.button_alert);
            assertEquals("Get It", get.getText().toString());
            get.performClick();
            assertEquals(MARKET + "com.example.update", shadowOf(activity).getNextStartedActivity().getDataString());

            // The ad stand-ins answer at once, maybe before the custom-ad list of the same launch
            // (a real ad service answers after a round trip); the list is kept for the process,
            // so the next launch, now with status "no", has it.
            s.put("json.txt", ("no" + IDS).getBytes(StandardCharsets.UTF_8));
            // The second launch reads status "no" and uses the custom-ad list kept from the first
            // launch.
            BikiniSuit_StartActivity second = launch();
            ImageView image = second.findViewById(R.id.custom_Ad_Imageview_Start);
            assertTrue(ServerStandIn.idleUntil(() -> image.getDrawable() != null));
            // With status "no", the native ad view is hidden and the custom ad is shown in its
            // place.
            assertEquals(View.GONE, second.findViewById(R.id.native_ads_Start).getVisibility());
            assertEquals(View.VISIBLE, second.findViewById(R.id.custom_Ad_TextView_Start).getVisibility());
            // The ad image is saved under customAdsDir using its file name from the URL.
            assertTrue(new File(BikiniSuit_StartActivity.customAdsDir, "ad1.png").isFile());
            second.findViewById(R.id.custom_Ad_Layout_Start).performClick();
            assertEquals(MARKET + "com.example.ad.one", shadowOf(second).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void launchOfflineRetriesOnceOnline() throws Exception {
        setOnline(false);
        try (ServerStandIn s = ServerStandIn.start()) {
            BikiniSuit_StartActivity activity = launch();
            Button retry = activity.findViewById(R.id.buttonJson);
            // While offline, the retry button must not inflate the start buttons or raise the
            // notification dialog.
            retry.performClick();
            assertNull(activity.findViewById(R.id.start));
            assertNull(dialogWith(R.id.btn_notification_alert_allow));

            setOnline(true);
            // The same button, once online, brings up both the start buttons and the notification
            // dialog.
            retry.performClick();
            assertNotNull(activity.findViewById(R.id.start));
            assertNotNull(dialogWith(R.id.btn_notification_alert_allow));
        }
    }

    @Test
    public void startButtonsAndBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ServerStandIn s = ServerStandIn.start()) {
            BikiniSuit_StartActivity activity = launch();
            String pkg = activity.getPackageName();

            activity.findViewById(R.id.start).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BikiniSuit_MainActivity.class.getName(), intent.getComponent().getClassName());
            // Start and My Creation open the same grid screen and differ only in the "type" extra:
            // "start" or "gallery".
            assertEquals("start", intent.getStringExtra("type"));
            activity.findViewById(R.id.mycreation).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BikiniSuit_MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("gallery", intent.getStringExtra("type"));
            activity.findViewById(R.id.rate).performClick();
            assertEquals(MARKET + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
            activity.findViewById(R.id.more).performClick();
            assertEquals(BikiniSuit_MoreActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.share).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            // The share text ends with this app's store id.
            assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));
            activity.findViewById(R.id.privacy).performClick();
            assertEquals(BikiniSuit_PrivacyActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Back opens a rate prompt, and its positive button opens this app's store page.
            activity.onBackPressed();
            android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MARKET + pkg, shadowOf(activity).getNextStartedActivity().getDataString());

            setOnline(false);
            // Start checks the network first; offline it starts nothing and shows a toast.
            activity.findViewById(R.id.start).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void notificationAccessStartsListener() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This entry marks the app's notification service as an enabled listener, so launch starts
        // the service and skips the access dialog.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", pkg + "/" + BikiniSuit_NotificationService.class.getName());
        try (ServerStandIn s = ServerStandIn.start()) {
            BikiniSuit_StartActivity activity = launch();
            assertEquals(BikiniSuit_NotificationService.class.getName(),
                    shadowOf(activity).getNextStartedService().getComponent().getClassName());
            assertNull(dialogWith(R.id.btn_notification_alert_allow));
        }
    }

    @Test
    public void replyParsers() throws Exception {
        try (ServerStandIn s = ServerStandIn.start()) {
            BikiniSuit_StartActivity activity = launch();
            // Both parsers are private, so they are looked up by name and made accessible.
            Method config = BikiniSuit_StartActivity.class.getDeclaredMethod("parseJsonConfig", String.class);
            Method customAds = BikiniSuit_StartActivity.class.getDeclaredMethod("parseCustomAds", String.class);
            config.setAccessible(true);
            customAds.setAccessible(true);

            BikiniSuit_DataModelJsonUnitID ids = (BikiniSuit_DataModelJsonUnitID) activity.getApplication();
            ids.setTitle("kept");
            // A blank data string under "yes", and a reply whose status is "maybe", both leave the
            // stored title as it was and show no toast.
            config.invoke(activity, "{\"success\":\"yes\",\"data\":[\"\"]}");
            config.invoke(activity, "{\"success\":\"maybe\",\"data\":[\"no" + IDS + "\"]}");
            assertEquals("kept", ids.getTitle());
            assertEquals(0, ShadowToast.shownToastCount());
            // A blank last id is read as blank.
            config.invoke(activity, "{\"success\":\"yes\",\"data\":[\"off" + IDS.replace("fbinter", "") + "\"]}");
            // The last field was emptied by the replace, so getDeveloper returns an empty string.
            assertEquals("", ids.getDeveloper());
            // A body that is not JSON shows the "Something Wrong" toast.
            config.invoke(activity, "<html>down</html>");
            assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());

            // Entries missing a package (u2) or a name (u4) are dropped. That keeps u1 and u3, so
            // unitList holds two units, with p3 second, and urlList holds the names One and Three.
            customAds.invoke(activity, "{\"success\":\"yes\",\"data\":[\"u1**p1**One^^u2****Two^^u4**p4**^^u3**p3**Three\"]}");
            assertEquals(2, BikiniSuit_DataModelJsonUnitID.unitList.size());
            assertEquals("p3", BikiniSuit_DataModelJsonUnitID.unitList.get(1).getAppPackage());
            assertEquals("[One, Three]", BikiniSuit_DataModelJsonUnitID.urlList.toString());
        }
    }
}
