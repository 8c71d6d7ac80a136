/*
 * Checks the photo viewer end to end under Robolectric. savePhoto writes a solid-colour JPEG into
 * the BikiniPhotoSuit folder of external storage, and the test opens the viewer on it through the
 * "file" extra. It then checks the shown bitmap, the share chooser and both answers to the delete
 * prompt. choose clicks a button on the latest AlertDialog and idles the main looper, and the
 * delete steps rely on it. The second test opens the viewer on a path that does not exist and
 * checks that share starts nothing.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.norronix.BikiniSuitPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_ImageshowActivityTest {

    /** A saved photo in BikiniPhotoSuit, where the decorate step writes them. */
    public static File savePhoto(String name, int colour, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BikiniPhotoSuit");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The time is set after the stream is closed, because writing the file would overwrite an
        // earlier timestamp.
        file.setLastModified(modified);
        return file;
    }

    /**
     * The button argument is one of the DialogInterface.BUTTON_ constants, and a delete prompt
     * must already be shown.
     */
    public static void choose(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs any work the click posted to the main looper, so the callers' assertions see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsSharesAndDeletesThePhoto() throws Exception {
        File photo = savePhoto("1000.jpg", Color.RED, 1_000_000L);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_ImageshowActivity.class);
        start.putExtra("file", photo.getAbsolutePath());
        BikiniSuit_ImageshowActivity viewer = Robolectric.buildActivity(BikiniSuit_ImageshowActivity.class, start).setup().get();

        // The viewer holds a BitmapDrawable in imageView3; a width of 40 shows the saved 40x30
        // photo was decoded at full size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView3)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // JPEG is lossy, so the centre pixel (20, 15) is checked against ranges rather than exact
        // Color.RED.
        assertTrue(Color.red(shown.getPixel(20, 15)) > 240 && Color.green(shown.getPixel(20, 15)) < 16);

        // button8 is the share button; it starts a chooser that wraps an ACTION_SEND intent.
        viewer.findViewById(R.id.button8).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a MediaStore images Uri, not a file Uri, and only its prefix is fixed
        // because the row id varies.
        assertTrue(stream.toString(), stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        viewer.findViewById(R.id.button5).performClick();
        // The negative answer must leave both the file and the viewer in place.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.button5).performClick();
        // The positive answer deletes the file, shows the "Deleted" toast and finishes the viewer.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    /** Offline the buttons work; a photo that can't be read is not shared. */
    @Test
    public void missingPhotoIsNotSharedOffline() {
        // Both mobile and Wi-Fi are marked disconnected, so the share path runs with no network.
        BikiniSuit_StartActivityTest.setOnline(false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_ImageshowActivity.class);
        BikiniSuit_ImageshowActivity viewer = Robolectric.buildActivity(BikiniSuit_ImageshowActivity.class,
                start.putExtra("file", "/missing.jpg")).setup().get();
        viewer.findViewById(R.id.button8).performClick();
        // No chooser may start for a file that cannot be read; the error toast is shown instead.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());
    }
}
