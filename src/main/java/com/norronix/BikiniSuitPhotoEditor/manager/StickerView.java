package com.norronix.BikiniSuitPhotoEditor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One movable sticker drawn over the canvas. The view fills its parent, but only touches on the
 * sticker (or, in edit state, on its handles) are taken; all others pass on to the views beneath.
 * In edit state a border and three handles are drawn on the corners of the transformed sticker:
 * delete (top-left), to-front (top-right) and rotate/scale (bottom-right).
 */
public class StickerView extends View {

    /**
     * DELETE and FRONT act only on release. DRAG and ROTATE act on every move.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE = 2, DELETE = 3, FRONT = 4;
    /**
     * Handle radius in dp; a touch within twice the radius of a handle centre hits it.
     */
    private static final float HANDLE_RADIUS_DP = 12f;

    public interface StickerOperationListener {
        void onDelete();

        void onBringToFront(StickerView stickerView);

        void onSelect(StickerView stickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private StickerOperationListener operationListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At density 3 the radius is 36 px, and a touch counts as a hit within 72 px.
     */
    private final float handleRadius;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(handleRadius / 6);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(handleRadius * 1.2f);
        labelPaint.setFakeBoldText(true);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the new bitmap fit afresh, discarding the previous move, turn and
        // scale.
        placed = false;
        placeSticker();
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once placed, later size changes no longer reposition the sticker, so the user's
        // transform is kept.
        placeSticker();
    }

    /**
     * Once the view has a size: scales the sticker to fit within half the view's width and height
     * and centres it.
     */
    private void placeSticker() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Also scales small bitmaps up. For a 600x400 sticker in a 1080x1920 view, min(0.9, 2.4) =
        // 0.9 gives 540x360 at (270, 780).
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The transformed corners: top-left, top-right, bottom-right, bottom-left (x, y pairs).
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        Path border = new Path();
        border.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            border.lineTo(c[i], c[i + 1]);
        }
        border.close();
        canvas.drawPath(border, borderPaint);
        drawHandle(canvas, c[0], c[1], Color.RED, "X");
        drawHandle(canvas, c[2], c[3], Color.rgb(0, 150, 0), "F");
        drawHandle(canvas, c[4], c[5], Color.BLUE, "R");
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String label) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        // Shifting the baseline by half of (descent + ascent) centres the label vertically on the
        // handle.
        canvas.drawText(label, x, y - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 2;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to 0, counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * Which part a touch at (x, y) hits, handles first; NONE when it misses the sticker.
     */
    private int hitTest(float x, float y) {
        // Handles sit on the corners and overlap the sticker, so they are tested first. When
        // handles overlap each other, delete wins over front, and front over rotate.
        if (inEdit) {
            float[] c = corners();
            if (onHandle(x, y, c[0], c[1])) {
                return DELETE;
            }
            if (onHandle(x, y, c[2], c[3])) {
                return FRONT;
            }
            if (onHandle(x, y, c[4], c[5])) {
                return ROTATE;
            }
        }
        return onSticker(x, y) ? DRAG : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before placement the matrix has not been set, so no touch is taken.
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(x, y);
                if (mode == NONE) {
                    // Returning false on DOWN passes the gesture to the views beneath; this view
                    // then gets no further events of that gesture.
                    return false;
                }
                // Only a touch on the sticker body selects it; the handles do not.
                if (mode == DRAG && operationListener != null) {
                    operationListener.onSelect(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                } else if (mode == ROTATE) {
                    rotateAndScale(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Delete and to-front act on a tap: the finger must come up on the same handle.
                if (mode != NONE && mode == hitTest(x, y) && operationListener != null) {
                    if (mode == DELETE) {
                        operationListener.onDelete();
                    } else if (mode == FRONT) {
                        operationListener.onBringToFront(this);
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Updated on every event, including DOWN, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Turns and scales the sticker about its centre so that the rotate handle follows the finger
     * from (lastX, lastY) to (x, y). Scaling stops before the sticker shrinks below two handles.
     */
    private void rotateAndScale(float x, float y) {
        float[] c = centre();
        double before = Math.hypot(lastX - c[0], lastY - c[1]);
        double after = Math.hypot(x - c[0], y - c[1]);
        // before < 1 avoids a huge scale from a near-zero distance. The after check stops
        // shrinking once the handle would come within two handle radii of the centre.
        if (before < 1 || after < handleRadius * 2) {
            return;
        }
        float scale = (float) (after / before);
        // The difference of the two atan2 values can jump by 360° across the negative x axis,
        // which gives the same rotation.
        float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
        // Uniform scaling and rotation about the same point commute, so the order of these two
        // calls does not change the result.
        matrix.postScale(scale, scale, c[0], c[1]);
        matrix.postRotate(degrees, c[0], c[1]);
        invalidate();
    }
}
