/*
 * Checks the cut-out step from photo to edit screen. A two-colour PNG is written to the cache
 * folder, and the cut-out screen is started with its file Uri in the "bitmap" extra. The test
 * traces a closed outline on cropView with touch events, taps next and builds the edit screen from
 * the intent that follows. It then reads the final bitmap of the drawing view, where pixels inside
 * the outline keep the photo's colours and pixels outside are fully transparent.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.manager.BikiniSuit_DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikiniSuit_SecActivityTest {

    /**
     * Down time and event time are both the current uptime, and the meta state is 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A traced outline over a red/blue photo gives a cut-out of just the area inside it, offline too. */
    @Test
    public void tracedOutlineCutsOutPhoto() throws Exception {
        // The network is turned off, so the cut-out must work without it.
        BikiniSuit_StartActivityTest.setOnline(false);
        // 100x50: left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++)
            for (int y = 0; y < 50; y++)
                photo.setPixel(x, y, Color.BLUE);
        // PNG is lossless, so the exact red and blue values survive the file round trip.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_SecActivity.class)
                .putExtra("bitmap", Uri.fromFile(file));
        BikiniSuit_SecActivity sec = Robolectric.buildActivity(BikiniSuit_SecActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the photo is scaled to fit the screen
        float scale = Math.min(sec.getResources().getDisplayMetrics().widthPixels / 100f,
                sec.getResources().getDisplayMetrics().heightPixels / 50f);

        // a rectangle across both halves, from (20,10) to (80,40) in photo pixels
        View crop = sec.findViewById(R.id.cropView);
        // The four corners are traced in order: down at the top left, moves to the top right and
        // the bottom right, and up at the bottom left.
        touch(crop, MotionEvent.ACTION_DOWN, 20 * scale, 10 * scale);
        touch(crop, MotionEvent.ACTION_MOVE, 80 * scale, 10 * scale);
        touch(crop, MotionEvent.ACTION_MOVE, 80 * scale, 40 * scale);
        touch(crop, MotionEvent.ACTION_UP, 20 * scale, 40 * scale);
        sec.findViewById(R.id.next).performClick();

        Intent edit = shadowOf(sec).getNextStartedActivity();
        assertEquals(BikiniSuit_EditActivity.class.getName(), edit.getComponent().getClassName());
        BikiniSuit_EditActivity editActivity = Robolectric.buildActivity(BikiniSuit_EditActivity.class, edit)
                .setup().get();
        // The cut-out is measured in screen pixels, so the sample points below are scaled the same
        // way.
        Bitmap cut = ((BikiniSuit_DrawingView) editActivity.findViewById(R.id.drawView)).getFinalBitmap();

        // (30, 25) lies inside the outline on the red half, and (70, 25) lies inside on the blue
        // half.
        assertEquals(Color.RED, cut.getPixel(Math.round(30 * scale), Math.round(25 * scale)));
        assertEquals(Color.BLUE, cut.getPixel(Math.round(70 * scale), Math.round(25 * scale)));
        // (10, 25) lies left of the outline, (70, 45) lies below it and (90, 5) lies beyond its
        // top-right corner, so all three must have alpha 0.
        assertEquals(0, Color.alpha(cut.getPixel(Math.round(10 * scale), Math.round(25 * scale))));
        assertEquals(0, Color.alpha(cut.getPixel(Math.round(70 * scale), Math.round(45 * scale))));
        assertEquals(0, Color.alpha(cut.getPixel(Math.round(90 * scale), Math.round(5 * scale))));
    }
}
