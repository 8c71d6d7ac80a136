/*
 * Tests the decoration screen, which takes FrameActivity.frameBitmap (a 200×300 grey bitmap here),
 * applies filters, overlays, stickers and text, and saves the picture for the viewer. Each test
 * acts through clicks on tab buttons, taps on RecyclerView thumbnails and single-finger touches
 * sent to the picture layout. Stickers are found by drawing views into bitmaps and locating their
 * coloured handles: touching red removes a sticker and the green FRONT_HANDLE moves it to the end
 * of the sticker list. setUp stores the frame and the interstitial ids, and start builds the
 * activity later, so a test can first change connectivity or block the save folder.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_ImageActivityTest {
    /**
     * A darker green than Color.GREEN, so the to-front handle is never mistaken for green text.
     */
    private static final int FRONT_HANDLE = Color.rgb(0, 150, 0);

    private BikiniSuit_ImageActivity activity;
    private ViewGroup canvas;
    private RecyclerView list;

    @Before
    public void setUp() {
        Bitmap frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        BikiniSuit_FrameActivity.frameBitmap = frame;
        BikiniSuit_DataModelJsonUnitID app = (BikiniSuit_DataModelJsonUnitID) RuntimeEnvironment.getApplication();
        app.setCategory("admob-interstitial");
        app.setDeveloper("fb-interstitial");
    }

    /**
     * Kept apart from setUp so a test can go offline or create files before the activity exists.
     */
    private void start() {
        activity = Robolectric.buildActivity(BikiniSuit_ImageActivity.class).setup().get();
        canvas = activity.findViewById(R.id.layout);
        list = activity.findViewById(R.id.recycler);
    }

    private static void idle() {
        // Advancing 50 ms also runs tasks posted with a short delay, which a plain idle would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tapThumbnail(int position) {
        // Scrolling first makes the row lay out; findViewHolderForAdapterPosition returns null for
        // positions not laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView4).performClick();
        idle();
    }

    private View sticker(int fromTop) {
        // fromTop 0 is the last child, the one drawn on top.
        return canvas.getChildAt(canvas.getChildCount() - 1 - fromTop);
    }

    /** A finger down at (x, y), moved by (dx, dy) if not zero, and up. */
    private void touch(float[] at, float dx, float dy) {
        // All coordinates are in the picture layout's space; with zero dx and dy the gesture is a
        // plain tap.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        if (dx != 0 || dy != 0) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy, 0));
        idle();
    }

    /** Centre of the pixels a view draws in the colour; null if none (handles show only in edit state). */
    private static float[] spot(View view, int colour) {
        // Drawing into an offscreen bitmap of the view's size lets the handle pixels be searched.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return spot(b, colour);
    }

    private static float[] spot(Bitmap b, int colour) {
        int w = b.getWidth();
        int[] pixels = new int[w * b.getHeight()];
        b.getPixels(pixels, 0, w, 0, 0, w, b.getHeight());
        float sx = 0, sy = 0, n = 0;
        // Only exact colour matches count; index i gives x = i % w and y = i / w, e.g. w = 200, i
        // = 405 gives (5, 2).
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) {
                sx += i % w;
                sy += i / w;
                n++;
            }
        }
        return n == 0 ? null : new float[]{sx / n, sy / n};
    }

    /** Left, top, right and bottom of the pixels in the colour. */
    private static int[] bounds(Bitmap b, int colour) {
        // The box starts inverted so the first match sets it; with no match it stays {width,
        // height, −1, −1}.
        int[] box = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == colour) {
                    // Bounds are inclusive pixel positions.
                    box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    /** Centre of a sticker in edit state: halfway between its delete and rotate handles. */
    private static float[] centre(View sticker) {
        // The sticker must be in edit state, since spot returns null when no handle is drawn.
        float[] a = spot(sticker, Color.RED), b = spot(sticker, Color.BLUE);
        return new float[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
    }

    /** Adds stickers 0 and 1 of the sticker tab, moves the upper one away and touches the lower one. */
    private View[] twoStickersFirstTouched() {
        click(R.id.sticker);
        tapThumbnail(0);
        tapThumbnail(1);
        // The second tap on the tab hides the list again before the stickers are touched.
        click(R.id.sticker);
        // The last child is the sticker added second and drawn on top.
        View first = sticker(1), second = sticker(0);
        // Only the newest sticker is in edit state.
        assertNull(spot(first, Color.RED));
        float[] middle = centre(second);
        // Drags the top sticker 160 px right and 200 px down off the other; the tap at the old
        // centre then lands on the first sticker.
        touch(middle, 160, 200);
        touch(middle, 0, 0);
        return new View[]{first, second};
    }

    @Test
    public void decoratesThePictureAndSavesIt() throws Exception {
        // These earlier screens are only created, so the end of the test can check that saving
        // finishes them.
        Activity sec = Robolectric.buildActivity(BikiniSuit_SecActivity.class).create().get();
        Activity edit = Robolectric.buildActivity(BikiniSuit_EditActivity.class).create().get();
        Activity frame = Robolectric.buildActivity(BikiniSuit_FrameActivity.class).create().get();
        start();
        // Each tab shows its own thumbnails; a second tap hides them.
        int[][] tabs = {{R.id.effect, 18}, {R.id.over, 16}, {R.id.sticker, 150}, {R.id.sticker2, 20}};
        for (int[] tab : tabs) {
            click(tab[0]);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(tab[1], list.getAdapter().getItemCount());
            assertTrue(list.getChildCount() > 0);
            click(tab[0]);
            assertEquals(View.GONE, list.getVisibility());
        }
        GPUImageView image = activity.findViewById(R.id.imageView);
        click(R.id.effect);
        tapThumbnail(2);
        GPUImageFilter amaro = image.getFilter();
        assertTrue(amaro instanceof GPUImageFilter.Amaro);
        // Tapping the current filter again keeps the same filter instance.
        tapThumbnail(2);
        assertSame(amaro, image.getFilter());

        ImageView overlay = activity.findViewById(R.id.imageView5);
        click(R.id.over);
        tapThumbnail(3);
        assertNotNull(overlay.getDrawable());
        tapThumbnail(0);
        // Thumbnail 0 clears the overlay: the view keeps a BitmapDrawable with a null bitmap.
        assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
        click(R.id.over);

        // The new sticker is in edit state; touching the other puts only that one in edit state;
        // its delete handle removes it.
        View[] stickers = twoStickersFirstTouched();
        assertNotNull(spot(stickers[0], Color.RED));
        assertNull(spot(stickers[1], Color.RED));
        // Touching the red handle removes the sticker from the layout, so indexOfChild gives −1.
        touch(spot(stickers[0], Color.RED), 0, 0);
        assertEquals(-1, canvas.indexOfChild(stickers[0]));

        // Text: empty text does nothing; then a font, a colour, and Ok adds it as a sticker.
        click(R.id.text);
        Dialog textDialog = ShadowDialog.getLatestDialog();
        textDialog.findViewById(R.id.button).performClick();
        // With empty text, the button leaves the dialog open.
        assertTrue(textDialog.isShowing());
        ((EditText) textDialog.findViewById(R.id.editText)).setText("Hi");
        textDialog.findViewById(R.id.button).performClick();
        idle();
        assertFalse(textDialog.isShowing());
        AlertDialog fontDialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView preview = fontDialog.findViewById(R.id.textView);
        Typeface font = preview.getTypeface();
        ((Spinner) fontDialog.findViewById(R.id.spinner)).setSelection(2);
        idle();
        assertNotSame(font, preview.getTypeface());
        fontDialog.findViewById(R.id.imageButton14).performClick();
        AlertDialog colourDialog = ShadowAlertDialog.getLatestAlertDialog();
        GridLayout swatches = findGrid(colourDialog.getWindow().getDecorView());
        // Swatch 4 is green, as in the frame step's picker.
        swatches.getChildAt(4).performClick();
        colourDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.GREEN, preview.getCurrentTextColor());
        int count = canvas.getChildCount();
        fontDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Ok adds one child, the text sticker, in edit state, while the other sticker loses its
        // handles.
        assertEquals(count + 1, canvas.getChildCount());
        assertNotNull(spot(sticker(0), Color.RED));
        assertNull(spot(stickers[1], Color.RED));

        // A tap on the picture away from the stickers hides the controls, another shows them.
        View controls = activity.findViewById(R.id.relativeLayout);
        // A point near the top-right corner, away from every sticker.
        touch(new float[]{canvas.getWidth() - 2, 2}, 0, 0);
        assertEquals(View.GONE, controls.getVisibility());
        touch(new float[]{canvas.getWidth() - 2, 2}, 0, 0);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // What the screen shows of the picture area; the panel lies over it and is not drawn.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // Captured before saving so positions can be compared with the file.
        canvas.draw(new Canvas(shown));

        // Save: AdMob and Facebook answer "no fill", then the viewer opens with the file.
        click(R.id.save);
        // Waits until the activity finishes, giving false if that never happens.
        assertTrue(ServerStandIn.idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BikiniSuit_ImageshowActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("file"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BikiniPhotoSuit"), file.getParentFile());
        // The file name is digits only, then .png.
        assertTrue(file.getName().matches("\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(canvas.getWidth(), saved.getWidth());
        // The top-middle pixel comes from the grey frame.
        assertEquals(Color.GRAY, saved.getPixel(saved.getWidth() / 2, 2));
        // The picture and the text sticker sit where the screen showed them (on the screen the
        // sticker's handles cover a few of its pixels).
        assertArrayEquals(bounds(shown, Color.GRAY), bounds(saved, Color.GRAY));
        assertArrayEquals(spot(shown, Color.GREEN), spot(saved, Color.GREEN), 1);
        // No red in the file: the handles are not saved.
        assertNull(spot(saved, Color.RED));
        // A save finishes the earlier screens as well as this one.
        assertTrue(sec.isFinishing() && edit.isFinishing() && frame.isFinishing());
    }

    /** Offline the tabs work; a save that can't be written keeps this screen and opens no viewer. */
    @Test
    public void offlineTabsWorkAndAFailedSaveStays() throws Exception {
        BikiniSuit_StartActivityTest.setOnline(false);
        start();
        click(R.id.effect);
        assertEquals(18, list.getAdapter().getItemCount());
        // An ordinary file at the folder path makes the write fail, which the "Something Wrong"
        // toast then reports.
        new File(Environment.getExternalStorageDirectory(), "BikiniPhotoSuit").createNewFile();
        click(R.id.save);
        assertTrue(ServerStandIn.idleUntil(() -> "Something Wrong".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static GridLayout findGrid(View view) {
        // Depth-first in child order; it returns the first GridLayout, or null.
        if (view instanceof GridLayout) {
            return (GridLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridLayout grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void filterOfAnotherKindReplacesStickerListFollowsHandlesBackAsksToDiscard() throws Exception {
        start();
        GPUImageView image = activity.findViewById(R.id.imageView);
        click(R.id.effect);
        tapThumbnail(2);
        tapThumbnail(7);
        // Thumbnail 7 replaces Amaro with Inkwell, and thumbnail 0 then sets the plain base filter
        // class.
        assertTrue(image.getFilter() instanceof GPUImageFilter.Inkwell);
        tapThumbnail(0);
        assertEquals(GPUImageFilter.class, image.getFilter().getClass());
        click(R.id.effect);

        // To-front moves the sticker to the end of the list (once); delete drops it from list and screen.
        View[] stickers = twoStickersFirstTouched();
        java.lang.reflect.Field field = BikiniSuit_ImageActivity.class.getDeclaredField("stickerViews");
        field.setAccessible(true);
        // Reflection reads the private stickerViews list; it is a live reference, so the later
        // asserts see each change.
        List<?> listed = (List<?>) field.get(activity);
        touch(spot(stickers[0], FRONT_HANDLE), 0, 0);
        assertEquals(Arrays.asList(stickers[1], stickers[0]), listed);
        touch(spot(stickers[0], FRONT_HANDLE), 0, 0);
        // A second to-front on the sticker already last leaves the order unchanged.
        assertEquals(Arrays.asList(stickers[1], stickers[0]), listed);
        touch(spot(stickers[0], Color.RED), 0, 0);
        assertEquals(Arrays.asList(stickers[1]), listed);

        // Back asks first: No keeps the screen, Yes ends it.
        activity.onBackPressed();
        // Back shows a confirm dialog; its negative button keeps the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
