package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;

import java.io.InputStream;

/**
 * First editing step: shows the picked photo (the "bitmap" extra, a Uri) scaled to fit the
 * screen, and lets the user trace a closed outline around the part to keep. "next" hands the
 * photo and the outline to the edit screen.
 */
public class BikiniSuit_SecActivity extends AppCompatActivity {
    /**
     * These are static, so EditActivity reads the photo and the outline from here rather than from
     * an intent; a later "next" overwrites them.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    // The scaled photo; EditActivity draws it at 0,0
    public static Bitmap sourceBitmap;
    // The traced outline, in the coordinates of sourceBitmap
    public static Path cropPath;
    CropView cropView;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bikinisuit_activity_sec);
            currentActivity = BikiniSuit_SecActivity.this;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Going offline only shows a toast; the screen still loads.
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), cm)) {
                Toast.makeText(BikiniSuit_SecActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            // The cut-out needs no network: it is set up offline too.
            {
                cropView = findViewById(R.id.cropView);
                nextButton = findViewById(R.id.next);

                // A missing extra or an unreadable photo throws and ends in the catch's toast.
                Uri uri = getIntent().getParcelableExtra("bitmap");
                Bitmap photo;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    photo = BitmapFactory.decodeStream(in);
                }

                // Scaled to the screen size EditActivity cuts on, so the whole photo fits there.
                int screenW = getResources().getDisplayMetrics().widthPixels;
                int screenH = getResources().getDisplayMetrics().heightPixels;
                // Fits the photo inside the screen without changing its aspect ratio. A 3000x4000
                // photo on a 1080x1920 screen gives min(0.36, 0.48) = 0.36, so 1080x1440.
                float scale = Math.min((float) screenW / photo.getWidth(), (float) screenH / photo.getHeight());
                // Math.max keeps each side at least 1 px, since a very thin photo could otherwise
                // round to a width or height of 0.
                cropView.setBitmap(Bitmap.createScaledBitmap(photo,
                        Math.max(1, Math.round(photo.getWidth() * scale)),
                        Math.max(1, Math.round(photo.getHeight() * scale)), true));

                nextButton.setOnClickListener(v -> openEdit(v));
            }
        } catch (Exception e) {
            Toast.makeText(BikiniSuit_SecActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void openEdit(View v) {
        // Hands over the same bitmap object that cropView holds, not a copy.
        sourceBitmap = cropView.bitmap;
        // The outline is copied, because the next touch in cropView resets cropView.path and would
        // otherwise change the outline already handed over.
        cropPath = new Path(cropView.path);
        startActivity(new Intent(BikiniSuit_SecActivity.this, BikiniSuit_EditActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the start screen's returningFromStore flag, as the other screens do
        // too.
        BikiniSuit_StartActivity.returningFromStore = false;
    }

    /**
     * Draws the photo at 0,0 and the outline traced over it, so touch points are bitmap points.
     * A new touch starts a new outline; lifting the finger closes it.
     */
    public static class CropView extends View {
        Bitmap bitmap;
        final Path path = new Path();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4);
            linePaint.setColor(Color.RED);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A new photo drops the old outline, because its points belonged to the previous
            // bitmap.
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(path, linePaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a photo there is nothing to trace on.
            if (bitmap == null)
                return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch replaces the previous outline.
                    path.reset();
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Points batched into one event are kept too, so fast strokes stay smooth.
                    for (int i = 0; i < event.getHistorySize(); i++)
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    path.close();
                    break;
                default:
                    // Cancel and multi-touch actions are not consumed and leave the outline as it
                    // is, so a cancelled stroke stays open.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
