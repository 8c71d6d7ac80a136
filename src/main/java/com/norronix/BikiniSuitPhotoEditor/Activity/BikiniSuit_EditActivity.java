/*
 * Builds the editing canvas and routes the tool bar to the drawing view. onCreate makes a bitmap
 * the size of the screen. It paints the crop path from BikiniSuit_SecActivity onto it, then draws
 * that activity's source bitmap through a SRC_IN paint, so only the part inside the path is kept.
 * The result goes to the drawing view. Tool buttons set the view's mode and highlight, and the two
 * seek bars set its radius and offset. Next saves the view's final bitmap through ImageSaver and
 * opens the frame screen with the resulting Uri.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.manager.BikiniSuit_DrawingView;
import com.norronix.BikiniSuitPhotoEditor.manager.ImageSaver;

public class BikiniSuit_EditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this instance in onCreate and never cleared in this class, so it keeps pointing at
     * the last edit screen created.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    // Original Bitmap filled with edits
    static Bitmap editedBitmap;
    // Buttons for next, reset, undo and close
    ImageButton nextButton, resetButton, undoButton, closeButton;
    /**
     * The four tool options; their view ids are the switch cases in onClick that change the
     * drawing mode.
     */
    LinearLayout eraseOption, wandOption, redrawOption, zoomOption;
    BikiniSuit_DrawingView drawView;
    // Adjust size and offset of the brush
    SeekBar radiusSeekBar, offsetSeekBar;
    // Radius of the brush
    int radius;
    /**
     * Holds the brush seek bars; onClick shows it only for erase and redraw, the two modes that
     * use radius and offset.
     */
    LinearLayout seekBarLayout;
    TextView eraseLabel, wandLabel, redrawLabel, zoomLabel;
    ImageView eraseIcon, wandIcon, redrawIcon, zoomIcon;

    /**
     * Replaces the shared bitmap, but each onCreate overwrites it again with a freshly cut-out
     * bitmap.
     */
    public static void setEditedBitmap(Bitmap editedBitmap) {
        BikiniSuit_EditActivity.editedBitmap = editedBitmap;
    }

    /**
     * One handler serves all eight buttons. The four tool cases break and fall through to the
     * invalidate at the end, while next, reset, undo and close return early.
     */
    @Override
    public void onClick(View v) {
        int highlightColor = getResources().getColor(R.color.textColorPrimaryInverse);
        int primaryColor = getResources().getColor(R.color.textColorPrimary);

        // Un-highlighting every tool before the switch leaves at most one tool highlighted after
        // any click, including clicks on the action buttons.
        eraseIcon.setColorFilter(null);
        redrawIcon.setColorFilter(null);
        wandIcon.setColorFilter(null);
        zoomIcon.setColorFilter(null);

        eraseLabel.setTextColor(primaryColor);
        wandLabel.setTextColor(primaryColor);
        redrawLabel.setTextColor(primaryColor);
        zoomLabel.setTextColor(primaryColor);

        switch (v.getId()) {
            case R.id.imageButton10:
                seekBarLayout.setVisibility(View.VISIBLE);
                eraseIcon.setColorFilter(highlightColor);
                eraseLabel.setTextColor(highlightColor);
                drawView.setMode(BikiniSuit_DrawingView.MODE_ERASE);
                break;

            case R.id.imageButton11:
                wandIcon.setColorFilter(highlightColor);
                wandLabel.setTextColor(highlightColor);
                seekBarLayout.setVisibility(View.GONE);
                // Wand drops any earlier selection before entering its mode.
                drawView.clearSelection();
                drawView.setMode(BikiniSuit_DrawingView.MODE_WAND);
                break;

            case R.id.imageButton12:
                redrawIcon.setColorFilter(highlightColor);
                redrawLabel.setTextColor(highlightColor);
                seekBarLayout.setVisibility(View.VISIBLE);
                drawView.setMode(BikiniSuit_DrawingView.MODE_REDRAW);
                break;
            case R.id.imageButton13:
                zoomIcon.setColorFilter(highlightColor);
                zoomLabel.setTextColor(highlightColor);
                seekBarLayout.setVisibility(View.GONE);
                drawView.setMode(BikiniSuit_DrawingView.MODE_ZOOM);
                break;
            // Saves what the drawing view returns as its final bitmap, not editedBitmap, so the
            // drawing view's edits are what the frame screen receives.
            case R.id.imageButton6:
                Uri uri = ImageSaver.saveBitmap(drawView.getFinalBitmap());
                // Nothing was saved: the frame step would get no photo, so this screen stays.
                if (uri == null) {
                    Toast.makeText(BikiniSuit_EditActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent ime = new Intent(BikiniSuit_EditActivity.this, BikiniSuit_FrameActivity.class);

                // The key "uri" must match the one BikiniSuit_FrameActivity reads from its extras.
                ime.putExtra("uri", uri);
                startActivity(ime);

                return;
            case R.id.imageButton7:
                // Returns directly, so the invalidate at the end of onClick is not reached for
                // reset, undo or close.
                drawView.reset();
                return;
            case R.id.imageButton8:
                drawView.undo();
                return;
            case R.id.imageButton9:
                finish();
                return;
            default:
                return;
        }
        // Reached only by the four tool cases, which changed the mode and may need the view
        // redrawn.
        drawView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bikinisuit_activity_edit);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no network the toast shows, and the screen is set up all the same.
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), cm)) {
                Toast.makeText(BikiniSuit_EditActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            {
                eraseLabel = findViewById(R.id.tverase);
                wandLabel = findViewById(R.id.tvwand);
                redrawLabel = findViewById(R.id.tvrd);
                zoomLabel = findViewById(R.id.tvzm);


                radiusSeekBar = findViewById(R.id.seekBar);
                offsetSeekBar = findViewById(R.id.seekBar2);
                // The offset listener maps progress p to 200 - p, so the bar's 0..200 range runs
                // the offset from 200 down to 0.
                offsetSeekBar.setMax(200);
                // Set before the bitmap work, so it is assigned even if the cut-out step below
                // throws.
                currentActivity = BikiniSuit_EditActivity.this;
                seekBarLayout = findViewById(R.id.sbLayout);
                eraseIcon = findViewById(R.id.erase);
                wandIcon = findViewById(R.id.wand);
                redrawIcon = findViewById(R.id.redraw);
                zoomIcon = findViewById(R.id.zoom);

                nextButton = findViewById(R.id.imageButton6);
                resetButton = findViewById(R.id.imageButton7);
                undoButton = findViewById(R.id.imageButton8);
                closeButton = findViewById(R.id.imageButton9);

                eraseOption = findViewById(R.id.imageButton10);
                wandOption = findViewById(R.id.imageButton11);
                redrawOption = findViewById(R.id.imageButton12);
                zoomOption = findViewById(R.id.imageButton13);

                nextButton.setOnClickListener(this);
                resetButton.setOnClickListener(this);
                undoButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);
                eraseOption.setOnClickListener(this);
                wandOption.setOnClickListener(this);
                redrawOption.setOnClickListener(this);
                zoomOption.setOnClickListener(this);

                // Cut the source bitmap out along the crop path
                Bitmap originalBitmap = BikiniSuit_SecActivity.sourceBitmap;

                // The canvas takes the display size, not the source size; the source is drawn at
                // 0,0, so any part beyond the screen's width or height is cut off.
                int currentScreenW = getResources().getDisplayMetrics().widthPixels;
                int currentScreenH = getResources().getDisplayMetrics().heightPixels;

                // A null source bitmap throws here and ends in the catch, which closes the screen.
                editedBitmap = Bitmap.createBitmap(currentScreenW, currentScreenH, originalBitmap.getConfig());

                Canvas tempCanvas = new Canvas(editedBitmap);

                Paint borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                Log.d("hhhh", "onCreate: edit ");
                // The path is drawn with a default opaque paint and becomes the mask: only pixels
                // it covers count as destination for the next draw.
                tempCanvas.drawPath(BikiniSuit_SecActivity.cropPath, borderPaint);
                // SRC_IN keeps source pixels only where the destination is already painted, so
                // everything outside the crop path stays transparent.
                borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                tempCanvas.drawBitmap(originalBitmap, 0, 0, borderPaint);

                // Looked up only after the cut-out succeeds; if an exception is thrown earlier,
                // drawView stays null and the catch closes the screen.
                drawView = findViewById(R.id.drawView);

                drawView.setImageBitmap(editedBitmap);

                offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Reversed mapping: progress 0 gives offset 200, progress 150 gives offset
                        // 50.
                        drawView.setOffset(200 - progress);
                        drawView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Adds 10 so the brush never reaches zero: progress 0 gives radius 10,
                        // progress 40 gives 50.
                        radius = progress + 10;
                        drawView.setRadius(radius);
                        drawView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(BikiniSuit_EditActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
            // The tool listeners are already set but the drawing view is not, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared store-return flag on the way out, as onResume does on the way in.
        BikiniSuit_StartActivity.returningFromStore = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikiniSuit_StartActivity.returningFromStore = false;
    }
}
