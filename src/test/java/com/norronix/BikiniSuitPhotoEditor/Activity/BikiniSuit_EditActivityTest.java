/*
 * Drives the cut-out refining screen end to end under Robolectric. It hands the screen a photo and
 * an outline through static fields on BikiniSuit_SecActivity, then uses taps and touch strokes to
 * exercise erase, redraw, wand, zoom, the history buttons, the hand-over to the frame step and
 * closing. The helpers chain together: click taps a tool and checks the icon highlight, stroke
 * maps bitmap points through the view's image matrix, and touch builds the multi-pointer
 * MotionEvents sent to the drawing view. The statics are set before each activity is built, and
 * with a null photo the screen finishes at once.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.manager.BikiniSuit_DrawingView;
import com.norronix.BikiniSuitPhotoEditor.manager.ImageSaver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_EditActivityTest {
    /**
     * The four tool icons that click checks after each tool tap.
     */
    private static final int[] ICONS = {R.id.erase, R.id.wand, R.id.redraw, R.id.zoom};
    private BikiniSuit_EditActivity activity;
    private BikiniSuit_DrawingView drawView;

    @Test
    public void refinesTheCutOutAndOpensTheFrameStep() throws Exception {
        // The cut-out step's hand-over: a screen-sized photo, red left and blue right, and an outline
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(w / 2, 0, w, h, blue);
        Path outline = new Path();
        // The outline is inset 10 px from every edge, so (5, 5) lies outside it and should be
        // transparent after the cut, while (40, 40) lies inside the red half.
        outline.addRect(10, 10, w - 10, h - 10, Path.Direction.CW);
        BikiniSuit_SecActivity.sourceBitmap = photo;
        BikiniSuit_SecActivity.cropPath = outline;
        activity = Robolectric.buildActivity(BikiniSuit_EditActivity.class).setup().get();
        // Runs queued main-looper work so that the cut has been applied before the bitmap is read.
        shadowOf(Looper.getMainLooper()).idle();
        drawView = activity.findViewById(R.id.drawView);
        // shown is the live bitmap and is read again after every gesture, so the asserts see edits
        // in place; start is a frozen copy for the later whole-bitmap comparisons.
        Bitmap shown = drawView.getFinalBitmap();
        Bitmap start = shown.copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));
        assertEquals(Color.RED, shown.getPixel(40, 40));
        assertEquals(View.GONE, activity.findViewById(R.id.sbLayout).getVisibility());

        // Erase with a 15 px brush 50 px above the finger, across both colours at y = 100
        click(R.id.imageButton10, R.id.erase);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sbLayout).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(5);
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(150);
        // The finger runs 50 px below bitmap row 100, so with the offset the erase lands on row
        // 100 in both halves; rows 130 and 150 lie more than 15 px from it and stay red.
        stroke(40, 100, w - 40, 50);
        assertEquals(0, Color.alpha(shown.getPixel(w / 4, 100)));
        assertEquals(0, Color.alpha(shown.getPixel(3 * w / 4, 100)));
        assertEquals(Color.RED, shown.getPixel(w / 4, 130));
        assertEquals(Color.RED, shown.getPixel(w / 4, 150));

        // The same stroke with redraw brings back the source colours, red on the left and blue on
        // the right.
        click(R.id.imageButton12, R.id.redraw);
        stroke(40, 100, w - 40, 50);
        assertEquals(Color.RED, shown.getPixel(w / 4, 100));
        assertEquals(Color.BLUE, shown.getPixel(3 * w / 4, 100));

        // The wand acts at the finger and clears the red half only
        click(R.id.imageButton11, R.id.wand);
        assertEquals(View.GONE, activity.findViewById(R.id.sbLayout).getVisibility());
        // A vertical drag at x = w/4 with no lift keeps the wand on red, so red clears at both the
        // top and the bottom of the left half, while blue stays.
        stroke(w / 4, 300, w / 4, 0);
        assertEquals(0, Color.alpha(shown.getPixel(40, 40)));
        assertEquals(0, Color.alpha(shown.getPixel(w / 2 - 5, h - 40)));
        assertEquals(Color.BLUE, shown.getPixel(w - 40, 40));

        // imageButton8 brings the red back at (40, 40); after imageButton7 the bitmap equals the
        // copy taken before any tool was used.
        activity.findViewById(R.id.imageButton8).performClick();
        assertEquals(Color.RED, shown.getPixel(40, 40));
        activity.findViewById(R.id.imageButton7).performClick();
        assertTrue(shown.sameAs(start));

        // Zoom: a pinch changes the view, not the pixels
        click(R.id.imageButton13, R.id.zoom);
        Matrix before = new Matrix(drawView.getImageMatrix());
        float cx = w / 2f, cy = h / 2f;
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The pointer index 1 is packed into the action's index bits, so this event adds a second
        // finger to the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        // The fingers go from 40 px to 120 px apart; only the matrix may change, as the sameAs
        // check that follows proves.
        touch(MotionEvent.ACTION_MOVE, cx - 60, cy, cx + 60, cy);
        assertNotEquals(before, drawView.getImageMatrix());
        assertTrue(shown.sameAs(start));

        // imageButton6 starts the frame step with a file Uri under "uri"; decoding that PNG shows
        // it keeps transparency outside the outline and the blue area.
        activity.findViewById(R.id.imageButton6).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BikiniSuit_FrameActivity.class.getName(), next.getComponent().getClassName());
        byte[] file = Files.readAllBytes(Paths.get(((Uri) next.getParcelableExtra("uri")).getPath()));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));
        assertEquals(Color.BLUE, png.getPixel(w - 40, 40));

        activity.findViewById(R.id.imageButton9).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Without a cut-out the screen closes; a cut-out that can't be saved keeps it open. */
    @Test
    public void closesWithoutACutOutAndStaysWhenSavingFails() throws Exception {
        BikiniSuit_SecActivity.sourceBitmap = null;
        assertTrue(Robolectric.buildActivity(BikiniSuit_EditActivity.class).setup().get().isFinishing());
        BikiniSuit_SecActivity.sourceBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BikiniSuit_SecActivity.cropPath = new Path();
        new File(Environment.getExternalStorageDirectory(), "apposuit").mkdirs();
        // An ordinary file at the ImageSaver.TEMP_DIR path makes the save fail, so no next
        // activity is started.
        new File(Environment.getExternalStorageDirectory(), ImageSaver.TEMP_DIR).createNewFile();
        activity = Robolectric.buildActivity(BikiniSuit_EditActivity.class).setup().get();
        activity.findViewById(R.id.imageButton6).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Taps a tool and checks that only its icon is highlighted. */
    private void click(int tool, int icon) {
        activity.findViewById(tool).performClick();
        for (int id : ICONS) {
            // Compares two booleans, so a filter left on any other icon fails just as a missing
            // one does.
            assertEquals(id == icon, ((ImageView) activity.findViewById(id)).getColorFilter() != null);
        }
    }

    /** Drags from bitmap point (x0, y) to (x1, y), the finger lift pixels below it in the view. */
    private void stroke(int x0, int y, int x1, int lift) {
        float[] p = {x0, y, x1, y};
        // mapPoints turns bitmap coordinates into view coordinates through the current image
        // matrix, so the stroke hits the same pixels whatever the zoom.
        drawView.getImageMatrix().mapPoints(p);
        // The lift is added in view space, after the mapping.
        touch(MotionEvent.ACTION_DOWN, p[0], p[1] + lift);
        touch(MotionEvent.ACTION_MOVE, p[2], p[3] + lift);
        touch(MotionEvent.ACTION_UP, p[2], p[3] + lift);
    }

    /** Sends a touch event with one pointer per (x, y) pair. */
    private void touch(int action, float... xy) {
        // n rounds down, so an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are both 0, with no meta state, unit precision and no device or
        // source; the event goes straight to the drawing view.
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
