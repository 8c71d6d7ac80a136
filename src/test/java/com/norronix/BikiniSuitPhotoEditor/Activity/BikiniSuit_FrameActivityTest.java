/*
 * Tests the frame step, where the cut-out photo is stacked with the chosen suit over a background
 * and the layers are captured into a bitmap. setUp primes the static state the screen reads
 * (SuitFragment's list and selected position, a cleared frameBitmap, banner ids on the
 * application), saves a red 60×40 cut-out and starts the activity with its Uri. The tests drive
 * the screen through button clicks, the background list, the colour-picker dialog and finger
 * events sent to the photo view. They then check the drawables, the child order of the capture
 * layout, the photo's image matrix and the saved frameBitmap.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;
import com.norronix.BikiniSuitPhotoEditor.manager.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_FrameActivityTest {
    private BikiniSuit_FrameActivity activity;
    private ImageView photo, frame, background;
    /**
     * capture is the layout whose children are the stacked layers and whose size the saved bitmap
     * takes.
     */
    private ViewGroup capture;

    /** Starts the frame step as EditActivity does: a cut-out PNG saved by ImageSaver, the suit tapped in the grid. */
    @Before
    public void setUp() {
        // The grid's list (an ad marker after the second suit); a tap on position 3 picks suit3.
        SuitFragment.items.clear();
        // The list is static, so it is cleared first; otherwise entries left by earlier tests
        // would shift the positions.
        SuitFragment.items.addAll(Arrays.asList(R.drawable.suit1, R.drawable.suit2, 222, R.drawable.suit3));
        SuitFragment.selectedPosition = 3;
        // Cleared so that the save test reads a bitmap made in this run.
        BikiniSuit_FrameActivity.frameBitmap = null;
        // Banner ids as the start screen stores them; both stand-ins answer "no fill".
        BikiniSuit_DataModelJsonUnitID app = (BikiniSuit_DataModelJsonUnitID) RuntimeEnvironment.getApplication();
        app.setSubtitle("admob-banner");
        app.setVersion("fb-banner");
        Bitmap cutout = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikiniSuit_FrameActivity.class)
                .putExtra("uri", ImageSaver.saveBitmap(cutout));
        activity = Robolectric.buildActivity(BikiniSuit_FrameActivity.class, intent).setup().get();
        photo = activity.findViewById(R.id.imageView31);
        frame = activity.findViewById(R.id.imageView41);
        background = activity.findViewById(R.id.background_Image);
        capture = activity.findViewById(R.id.relatimage);
    }

    @Test
    public void framesPhotoWithSuitAndSaves() {
        // Drawables loaded from one resource share a constant state, so sameness shows that the
        // frame view holds suit3.
        assertSame(activity.getDrawable(R.drawable.suit3).getConstantState(), frame.getDrawable().getConstantState());
        // A width of 60 shows the cut-out file was decoded into the photo view at its own size.
        assertEquals(60, photo.getDrawable().getIntrinsicWidth());
        idle();
        // Once the looper has run, the banner container is still empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_Layout_frame)).getChildCount());
        // Moves the photo by (30, 20), so the cut-out covers (30..89, 20..59) and later gives red
        // at (35, 25) in the saved bitmap.
        drag(10, 10, 40, 30);

        // Background list: a tap on the second entry sets bg2 and hides the list.
        chooseBackground(1);
        assertSame(activity.getDrawable(R.drawable.bg2).getConstantState(), background.getBackground().getConstantState());

        // Colour picker: Cancel keeps the background, Ok sets the picked swatch (the 5th of 12 hues: green).
        activity.findViewById(R.id.button9).performClick();
        pickSwatch(4).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After Cancel the background is still the bg2 drawable and not a plain colour.
        assertFalse(background.getBackground() instanceof ColorDrawable);
        activity.findViewById(R.id.button9).performClick();
        pickSwatch(4).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.GREEN, ((ColorDrawable) background.getBackground()).getColor());

        // With a background chosen, this tap brings the photo in front of the suit so its red
        // shows in the capture; button10 then stores frameBitmap and starts the next screen.
        activity.findViewById(R.id.swap).performClick();
        activity.findViewById(R.id.button10).performClick();
        Bitmap saved = BikiniSuit_FrameActivity.frameBitmap;
        assertEquals(capture.getWidth(), saved.getWidth());
        assertEquals(capture.getHeight(), saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(35, 25));
        // The bottom-right corner shows the background colour where neither layer draws.
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        assertEquals(BikiniSuit_ImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Offline only the banner fails: the photo and suit show and save goes on. */
    @Test
    public void framesPhotoOffline() {
        // Rebuilds with the same intent so the cut-out saved in setUp is reused while offline.
        BikiniSuit_StartActivityTest.setOnline(false);
        activity = Robolectric.buildActivity(BikiniSuit_FrameActivity.class, activity.getIntent()).setup().get();
        assertEquals(60, ((ImageView) activity.findViewById(R.id.imageView31)).getDrawable().getIntrinsicWidth());
        activity.findViewById(R.id.button10).performClick();
        assertEquals(BikiniSuit_ImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragMovesAndPinchScalesAndTurnsAboutTheMidpoint() {
        drag(10, 10, 40, 30);
        // A new gesture starts from where the last one left the photo.
        drag(0, 0, 5, 5);
        // The second drag adds (5, 5) to the (30, 20) left by the first: translation (35, 25),
        // scale 1, no turn.
        assertMatrix(1, 0, 35, 25);
        // Fingers 100 px apart spread to 200: scale 2 about their midpoint (150, 100).
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        // Scaling by 2 about m maps x to 2x − m, so the translation becomes 2·35 − 150 = −80 and
        // 2·25 − 100 = −50.
        assertMatrix(2, 0, 2 * 35 - 150, 2 * 25 - 100);
        // Back to 100 px apart, turned a quarter: no scale, a quarter turn about the midpoint.
        touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 150);
        // The fingers are 100 px apart again, now vertical: scale 1, a quarter turn about (150,
        // 100). (x, y) goes to (150 + 100 − y, x − 150 + 100), so with the stored (35, 25) the
        // translation is (225, −15), with cos 0 and sin 1.
        assertMatrix(0, 1, 150 + 100 - 25, 100 - 150 + 35);
    }

    @Test
    public void swapTogglesTheFrontLayerAndWithABackgroundPassesOnTheFrontBackground() {
        View swap = activity.findViewById(R.id.swap);
        swap.performClick();
        // Index 2 is the front slot in the capture layout; each tap swaps which view sits there.
        assertSame(photo, capture.getChildAt(2));
        swap.performClick();
        assertSame(frame, capture.getChildAt(2));
        // A chosen background marks the layers swapped: the next tap brings the photo forward and
        // the frame takes the photo's background, the tap after the other way round.
        chooseBackground(0);
        // The tap hands this exact drawable object to the frame, which the assertSame checks; the
        // yellow on the frame is then passed back the same way.
        photo.setBackgroundColor(Color.BLUE);
        swap.performClick();
        assertSame(photo, capture.getChildAt(2));
        assertSame(photo.getBackground(), frame.getBackground());
        frame.setBackgroundColor(Color.YELLOW);
        swap.performClick();
        assertSame(frame, capture.getChildAt(2));
        assertSame(frame.getBackground(), photo.getBackground());
    }

    private void chooseBackground(int index) {
        // button81 shows the background list; idling lets it lay out its rows.
        activity.findViewById(R.id.button81).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.background);
        assertEquals(View.VISIBLE, list.getVisibility());
        ((ViewGroup) list.getChildAt(index)).getChildAt(0).performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    private void assertMatrix(float cos, float sin, float dx, float dy) {
        float[] values = new float[9];
        // For a scale-and-turn matrix, MSCALE_X holds scale·cos and MSKEW_Y scale·sin; each value
        // is checked within 0.01.
        photo.getImageMatrix().getValues(values);
        assertEquals(cos, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(sin, values[Matrix.MSKEW_Y], 0.01f);
        assertEquals(dx, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(dy, values[Matrix.MTRANS_Y], 0.01f);
    }

    private AlertDialog pickSwatch(int index) {
        // The dialog opened by button9 is the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(index).performClick();
        return dialog;
    }

    /**
     * Depth-first search in child order; it returns the first view of the type, or null if there
     * is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Ends with ACTION_UP, so the next gesture starts from the photo's new position.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Sends a touch event with one pointer per x, y pair. */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            // Marked as finger touches from a touchscreen, with pointer ids in order, so each pair
            // becomes one finger on the photo view.
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void idle() {
        // Runs every queued main-looper task, such as list layout and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
