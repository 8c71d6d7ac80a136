package com.norronix.BikiniSuitPhotoEditor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;

/**
 * Refines the cut-out: erase and redraw brushes, a magic wand that clears an area of similar
 * colour, and pinch/pan zoom. Edits go to a working copy of the bitmap; the original is kept
 * for redraw and reset. Touches map to bitmap pixels through the inverse of the view matrix.
 */
public class BikiniSuit_DrawingView extends ImageView {
    /**
     * There is no mode 3. Any other value set through setMode still consumes touches but edits
     * nothing.
     */
    public static final int MODE_ERASE = 1;
    public static final int MODE_WAND = 2;
    public static final int MODE_REDRAW = 4;
    public static final int MODE_ZOOM = 5;
    // Largest per-channel (ARGB) difference the wand still counts as the tapped colour
    public static final int WAND_TOLERANCE = 30;
    /**
     * Each snapshot is a full ARGB_8888 copy. A 1080x1440 bitmap takes 1080*1440*4 = 6,220,800
     * bytes, so a full stack is about 62 MB.
     */
    private static final int MAX_UNDO = 10;
    /**
     * This must be non-zero, because wand() uses mask[j] != 0 both as its visited mark and as its
     * cleared mark.
     */
    private static final int SELECTION_TINT = 0x660088FF;

    private Bitmap original, working, selection;
    private Canvas workCanvas;
    private final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint redrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_ERASE;
    private float radius = 30, offset = 0;
    // Last point of the stroke in bitmap coordinates; touch point in view coordinates
    private float lastX, lastY, touchX, touchY;
    private boolean touching;
    // Zoom gesture state
    private float startX, startY, startDist;

    public BikiniSuit_DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        redrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        redrawPaint.setStrokeCap(Paint.Cap.ROUND);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    /** Keeps a copy of the bitmap as the original and shows a mutable working copy of it. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Snapshots and selections of the previous bitmap are dropped, because they have that
        // bitmap's size.
        undoStack.clear();
        selection = null;
        // The original stays immutable for reset and for the redraw shader. Only the mutable
        // working copy can back a Canvas.
        original = bm.copy(Bitmap.Config.ARGB_8888, false);
        working = bm.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(working);
        // The shader samples the original at the same bitmap coordinates, so the redraw brush
        // paints back exactly the original pixels under it.
        redrawPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        super.setImageBitmap(working);
        fitMatrix();
    }

    /** One of the MODE_ constants. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Brush radius in view pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** How far above the finger (view pixels) the brush works. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** The wand forgets (and stops showing) the area it cleared last. */
    public void clearSelection() {
        selection = null;
        invalidate();
    }

    /** Steps back one action. */
    public void undo() {
        if (undoStack.isEmpty() || workCanvas == null) {
            return;
        }
        // The snapshot is drawn with SRC so its transparent pixels replace the working ones. With
        // the default blending, pixels restored by a redraw would survive the undo.
        workCanvas.drawBitmap(undoStack.pop(), 0, 0, copyPaint);
        selection = null;
        invalidate();
    }

    /** Restores the original bitmap and drops the undo history. */
    public void reset() {
        if (workCanvas == null) {
            return;
        }
        undoStack.clear();
        workCanvas.drawBitmap(original, 0, 0, copyPaint);
        selection = null;
        invalidate();
    }

    /** The edited bitmap (the live working copy). */
    public Bitmap getFinalBitmap() {
        // Later edits change the bitmap this returns.
        return working;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitMatrix();
    }

    /** Fits the bitmap in the view (centred); identity while the view has no size. */
    private void fitMatrix() {
        // Every call drops the user's zoom and pan. This happens on each new bitmap and on each
        // size change.
        matrix.reset();
        if (working != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, working.getWidth(), working.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (working == null) {
            return false;
        }
        if (mode == MODE_ZOOM) {
            zoom(event);
            return true;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        touchX = event.getX();
        touchY = event.getY();
        boolean brush = mode == MODE_ERASE || mode == MODE_REDRAW;
        // The brush works offset pixels above the finger; the wand works at the finger.
        float[] p = {touchX, brush ? touchY - offset : touchY};
        inverse.mapPoints(p);
        // Converts the view-pixel radius to bitmap pixels, so the brush keeps its on-screen size
        // at any zoom. At a fit scale of 0.5, radius 30 becomes 60.
        float r = inverse.mapRadius(radius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MODE_WAND) {
                    // The wand acts once per touch-down. A point outside the bitmap is ignored
                    // inside wand().
                    wand((int) p[0], (int) p[1]);
                } else if (brush) {
                    // One snapshot per stroke, so undo removes the whole stroke.
                    pushUndo();
                    touching = true;
                    Paint paint = mode == MODE_ERASE ? erasePaint : redrawPaint;
                    workCanvas.drawCircle(p[0], p[1], r, paint);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    Paint paint = mode == MODE_ERASE ? erasePaint : redrawPaint;
                    // A width of 2r matches the diameter of the down circle, and the round caps
                    // join the segments without gaps.
                    paint.setStrokeWidth(2 * r);
                    workCanvas.drawLine(lastX, lastY, p[0], p[1], paint);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** One finger pans, two fingers pinch around their midpoint; the bitmap is not edited. */
    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger came or went: restart the gesture from the current matrix, using the
                // fingers that stay down.
                int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                // startDist goes back to 0 so that, until two fingers are down, MOVE only pans.
                savedMatrix.set(matrix);
                startDist = 0;
                float[] c = centre(event, skip);
                startX = c[0];
                startY = c[1];
                if (c[2] >= 2) {
                    startDist = c[3];
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] now = centre(event, -1);
                matrix.set(savedMatrix);
                // Requiring startDist above 10 px avoids wild jumps from fingers placed nearly
                // together: 5 px growing to 100 px would mean a 20x scale.
                if (startDist > 10 && now[2] >= 2) {
                    float scale = now[3] / startDist;
                    // The matrix is scaled about the starting midpoint and then shifted by how far
                    // the midpoint has moved.
                    matrix.postScale(scale, scale, startX, startY);
                }
                matrix.postTranslate(now[0] - startX, now[1] - startY);
                setImageMatrix(matrix);
                break;
            default:
                break;
        }
    }

    /** Midpoint of the first two pointers (skipping one index): {x, y, count, distance}. */
    private static float[] centre(MotionEvent event, int skip) {
        float[] xy = new float[4];
        int n = 0;
        // Only two pointers are used; a third finger is ignored.
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == skip) {
                continue;
            }
            xy[2 * n] = event.getX(i);
            xy[2 * n + 1] = event.getY(i);
            n++;
        }
        // With fewer than two pointers the distance is 0. With none, the result is {0, 0, 0, 0}.
        if (n < 2) {
            return new float[]{xy[0], xy[1], n, 0};
        }
        return new float[]{(xy[0] + xy[2]) / 2, (xy[1] + xy[3]) / 2, 2,
                (float) Math.hypot(xy[0] - xy[2], xy[1] - xy[3])};
    }

    /** Clears the 4-connected area of colours similar to the pixel at (x, y). */
    private void wand(int x, int y) {
        int w = working.getWidth(), h = working.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        // Three int arrays of w*h are allocated per tap; at 1080x1440 each holds 1,555,200 ints,
        // about 6.2 MB.
        int[] pixels = new int[w * h];
        working.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        if (Color.alpha(seed) == 0) {
            return; // nothing left to clear there
        }
        pushUndo();
        int[] mask = new int[w * h];
        // A stack of w*h entries is enough, because a pixel is marked before it is pushed and so
        // is pushed at most once.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        mask[y * w + x] = SELECTION_TINT;
        while (top > 0) {
            int i = stack[--top];
            int px = i % w;
            for (int d = 0; d < 4; d++) {
                // left and right stay on the row; up and down fall off at the ends
                int j = d == 0 ? (px > 0 ? i - 1 : -1) : d == 1 ? (px < w - 1 ? i + 1 : -1) : d == 2 ? i - w : i + w;
                // Pixels are compared with the seed, not with their neighbour, so the fill cannot
                // creep along a gradient. Row wrap for up and down is caught by the 0..w*h bound.
                if (j >= 0 && j < w * h && mask[j] == 0 && similar(pixels[j], seed)) {
                    mask[j] = SELECTION_TINT;
                    stack[top++] = j;
                }
            }
        }
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] != 0) {
                pixels[i] = 0;
            }
        }
        working.setPixels(pixels, 0, w, 0, 0, w, h);
        // The mask becomes the tint that onDraw shows through the view matrix.
        selection = Bitmap.createBitmap(mask, w, h, Bitmap.Config.ARGB_8888);
    }

    private static boolean similar(int a, int b) {
        // All four channels must be within 30. For example, seed (255,200,100,50) against
        // (255,228,75,80) differs by 0, 28, 25 and 30, so it counts as similar.
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= WAND_TOLERANCE
                && Math.abs(Color.red(a) - Color.red(b)) <= WAND_TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= WAND_TOLERANCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= WAND_TOLERANCE;
    }

    private void pushUndo() {
        if (undoStack.size() >= MAX_UNDO) {
            // push adds at the front, so removeLast drops the oldest snapshot.
            undoStack.removeLast();
        }
        undoStack.push(working.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tint shows only in wand mode, but it is kept until clear, undo, reset or the next
        // wand tap replaces it.
        if (selection != null && mode == MODE_WAND) {
            // Tints the area the wand cleared last
            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(selection, 0, 0, null);
            canvas.restore();
        }
        if (touching) {
            // Drawn in view coordinates at the view radius, where the brush works: offset above
            // the finger.
            canvas.drawCircle(touchX, touchY - offset, radius, brushPaint);
        }
    }
}
