/*
 * Exercises the drawing view's edit modes by dispatching synthetic touch events and reading the
 * bitmap that getFinalBitmap returns after each action. The first test pans in zoom mode and
 * checks that erase and redraw hit the bitmap pixel under the finger. The second checks the wand's
 * 4-connected fill and its colour tolerance. The third checks the ten-step undo limit and that
 * reset drops the history.
 */
package com.norronix.BikiniSuitPhotoEditor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_DrawingViewTest {
    private static final int GRAY = 0xFF808080;
    private final BikiniSuit_DrawingView view = new BikiniSuit_DrawingView(RuntimeEnvironment.getApplication(), null);

    @Test
    public void eraseAndRedrawWorkWhereThePannedViewShowsTheFinger() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        view.setImageBitmap(bitmap);
        Bitmap shown = view.getFinalBitmap();
        view.setRadius(3);
        view.setMode(BikiniSuit_DrawingView.MODE_ZOOM);
        // Dragging 20 pixels to the right pans the image, so view point (70, 50) now lies over
        // bitmap pixel (50, 50).
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 70, 50);
        touch(MotionEvent.ACTION_UP, 70, 50);

        view.setMode(BikiniSuit_DrawingView.MODE_ERASE);
        tap(70, 50);
        // With radius 3 the tap clears (50, 50) but not (55, 50), five pixels away; bitmap pixel
        // (70, 50) stays red because the tap went through the pan.
        assertEquals(0, Color.alpha(shown.getPixel(50, 50)));
        assertEquals(Color.RED, shown.getPixel(70, 50));
        assertEquals(Color.RED, shown.getPixel(55, 50));

        view.setMode(BikiniSuit_DrawingView.MODE_REDRAW);
        // Redraw at the same view point brings back the original red at (50, 50).
        tap(70, 50);
        assertEquals(Color.RED, shown.getPixel(50, 50));
    }

    @Test
    public void wandClearsTheFourConnectedAreaWithinTheTolerance() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GRAY);
        // Adding 30 << 16 raises only the red channel, from 0x80 to 0x9E, and 31 << 16 raises it
        // to 0x9F; the assertions put 30 inside the wand's tolerance and 31 outside.
        bitmap.setPixel(1, 1, GRAY + (30 << 16));
        bitmap.setPixel(3, 3, GRAY + (31 << 16));
        // (0, 9) touches the gray area only at a corner
        bitmap.setPixel(0, 8, Color.BLACK);
        bitmap.setPixel(1, 9, Color.BLACK);
        view.setImageBitmap(bitmap);
        view.setMode(BikiniSuit_DrawingView.MODE_WAND);
        Bitmap shown = view.getFinalBitmap();

        tap(5, 5);
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        // (1, 8) is cleared through its gray edge neighbours, while (0, 9) keeps its gray because
        // a 4-connected fill never steps across a diagonal.
        assertEquals(0, Color.alpha(shown.getPixel(1, 8)));
        assertEquals(GRAY + (31 << 16), shown.getPixel(3, 3));
        assertEquals(GRAY, shown.getPixel(0, 9));
        assertEquals(Color.BLACK, shown.getPixel(0, 8));

        // Taps on a cleared pixel or off the bitmap are no action: undo goes back past the first tap
        tap(5, 5);
        tap(50, 50);
        // A single undo restores the original, so neither of the last two taps was recorded as an
        // action.
        view.undo();
        assertTrue(shown.sameAs(bitmap));
    }

    @Test
    public void undoStepsBackTenActionsAtMostAndResetDropsThem() {
        Bitmap bitmap = Bitmap.createBitmap(50, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        view.setImageBitmap(bitmap);
        view.setRadius(1);
        Bitmap shown = view.getFinalBitmap();
        // states[i] is the bitmap after i taps; with radius 1 the taps, 4 pixels apart, never
        // overlap.
        Bitmap[] states = new Bitmap[12];
        states[0] = shown.copy(Bitmap.Config.ARGB_8888, false);
        for (int i = 1; i <= 11; i++) {
            tap(4 * i, 2);
            states[i] = shown.copy(Bitmap.Config.ARGB_8888, false);
        }
        // After 11 actions, one undo gives the state after 10.
        view.undo();
        assertTrue(shown.sameAs(states[10]));
        for (int i = 0; i < 10; i++) {
            view.undo();
        }
        // Ten more undos stop at the state after one tap, not at the original: only ten steps back
        // are kept.
        assertTrue(shown.sameAs(states[1]));

        tap(4, 2);
        // reset returns the original bitmap and clears the history, so the undo after it changes
        // nothing.
        view.reset();
        assertTrue(shown.sameAs(states[0]));
        view.undo();
        assertTrue(shown.sameAs(states[0]));
    }

    /**
     * A tap is a down and an up at the same point, with no move between them.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        // Sending the events through dispatchTouchEvent runs the view's own touch handling; event
        // time, down time and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
