/*
 * Composes the edited photo with a frame drawable and exports the result. The photo comes from the
 * "uri" extra, and the frame is SuitFragment's selected entry. A touch listener drags,
 * pinch-scales and rotates the photo through an image matrix. The background can be set from an
 * image list or a color picker, and swap changes which layer is on top. Save finds the bounding
 * box of the capture layout's children, draws them into the static frameBitmap and starts the
 * image screen. A banner first tries AdMob with the data model's subtitle as unit id. If that
 * fails to load, it tries a Facebook banner with the version string.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.adapter.ImageResourceAdapter;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;

public class BikiniSuit_FrameActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    /**
     * Filled by saveFrameImage just before BikiniSuit_ImageActivity starts; the intent carries no
     * extras, so this field is the only hand-off of the composed image.
     */
    public static Bitmap frameBitmap;
    ImageView frameImage, photoImage;
    ImageButton backgroundButton, colorButton, saveButton, swapButton;
    RelativeLayout frameLayout, captureLayout;
    RecyclerView backgroundList;
    com.google.android.gms.ads.AdView adMobView;
    AdView facebookAdView;
    RelativeLayout.LayoutParams bannerLayoutParams;
    private ImageView backgroundImage;
    /**
     * isSwapped tracks layer order for swapLayers and is also forced true whenever a background
     * image or color is chosen; hasBackground switches swapLayers to its background-copying
     * branch.
     */
    private boolean isSwapped = false;
    private boolean hasBackground = false;
    /**
     * Indexed by the adapter position passed to selectBackground, so positions must stay within
     * these five entries.
     */
    private int[] backgroundResIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5};
    private BikiniSuit_DataModelJsonUnitID dataModel;
    private RelativeLayout bannerLayout;

    /**
     * Distance between the first two pointers; the event must have at least two, e.g. (0,0) and
     * (30,40) give 50.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bikinisuit_activity_frame);
            currentActivity = BikiniSuit_FrameActivity.this;
            // The application object must be this data model class; any other type throws
            // ClassCastException, which the catch turns into a toast.
            dataModel = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), cm)) {
                Toast.makeText(BikiniSuit_FrameActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            // Only the banner needs the network: the screen is set up offline too.
            {
                captureLayout = findViewById(R.id.relatimage);
                frameImage = findViewById(R.id.imageView41);
                photoImage = findViewById(R.id.imageView31);
                backgroundButton = findViewById(R.id.button81);
                colorButton = findViewById(R.id.button9);
                saveButton = findViewById(R.id.button10);
                swapButton = findViewById(R.id.swap);
                backgroundList = findViewById(R.id.background);
                frameLayout = findViewById(R.id.frame_layout);
                backgroundImage = findViewById(R.id.background_Image);

                // Banner ad placement
                bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayout = findViewById(R.id.banner_Layout_frame);
                // A null subtitle means no ad unit id, so neither banner is requested and both ad
                // views stay null.
                if (dataModel.getSubtitle() != null) {
                    loadBannerAd();
                }
                // Fetching Image URI
                Bundle bundle = getIntent().getExtras();
                // If there are no extras, bundle.get below throws NullPointerException, the catch
                // shows a toast, and the remaining listeners are never attached.
                assert bundle != null;
                Uri uri = (Uri) bundle.get("uri");

                photoImage.setImageURI(uri);
                // The frame drawable is the entry at SuitFragment.selectedPosition in
                // SuitFragment.items.
                frameImage.setImageResource(SuitFragment.items.get(SuitFragment.selectedPosition));

                swapButton.setOnClickListener(v -> swapLayers(v));

                backgroundList.setVisibility(View.GONE);

                photoImage.setOnTouchListener(new View.OnTouchListener() {
                    // matrix is the live transform; savedMatrix is a snapshot from the gesture
                    // start. Each move rebuilds from the snapshot, so deltas are measured from the
                    // start and do not compound.
                    private Matrix matrix = new Matrix();
                    private Matrix savedMatrix = new Matrix();
                    // We can be in one of these 3 states
                    private static final int NONE = 0;
                    private static final int DRAG = 1;
                    private static final int ZOOM = 2;
                    private int mode = NONE;
                    // Remember some things for zooming
                    private PointF startPoint = new PointF();
                    private PointF midPoint = new PointF();
                    private float oldDist = 1f;
                    private float oldRotation = 0f;
                    private float newRotation = 0f;

                    // Filled with both pointers' coordinates when a second finger lands; only
                    // whether it is non-null is read, to allow rotation during ZOOM.
                    private float[] touchValues = null;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the photo also hides the background picker list.
                        backgroundList.setVisibility(View.GONE);
                        photoImage = (ImageView) v;
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                savedMatrix.set(matrix);
                                startPoint.set(event.getX(), event.getY());
                                mode = DRAG;
                                touchValues = null;
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                oldDist = getFingerSpacing(event);
                                // Fingers closer than 10 px leave the mode as DRAG and keep the
                                // old snapshot, so no zoom starts; the rotation baseline is still
                                // recorded below.
                                if (oldDist > 10f) {
                                    savedMatrix.set(matrix);
                                    midPoint(midPoint, event);
                                    mode = ZOOM;
                                }
                                touchValues = new float[4];
                                touchValues[0] = event.getX(0);
                                touchValues[1] = event.getX(1);
                                touchValues[2] = event.getY(0);
                                touchValues[3] = event.getY(1);
                                oldRotation = getRotationAngle(event);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                // Lifting any finger ends the gesture; a finger left on the screen
                                // does nothing until a fresh ACTION_DOWN starts a new drag.
                                mode = NONE;
                                touchValues = null;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (mode == DRAG) {
                                    matrix.set(savedMatrix);
                                    float dx = event.getX() - startPoint.x;
                                    float dy = event.getY() - startPoint.y;
                                    matrix.postTranslate(dx, dy);
                                } else if (mode == ZOOM) {
                                    float newDist = getFingerSpacing(event);
                                    if (newDist > 10f) {
                                        matrix.set(savedMatrix);
                                        // Ratio to the spacing at gesture start: 100 px growing to
                                        // 150 px scales by 1.5 around the two-finger midpoint.
                                        float scale = newDist / oldDist;
                                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    }
                                    // Rotation is applied after the scale, using the angle change
                                    // since the second finger landed. From 30° to 45°, it rotates
                                    // by 15° about the same midpoint.
                                    if (touchValues != null && event.getPointerCount() == 2) {
                                        newRotation = getRotationAngle(event);
                                        float r = newRotation - oldRotation;
                                        matrix.postRotate(r, midPoint.x, midPoint.y);
                                    }
                                }
                                break;
                        }
                        // Applied on every event, including ACTION_DOWN and UP, where the matrix
                        // is unchanged.
                        photoImage.setImageMatrix(matrix);
                        return true;
                    }
                });

                colorButton.setOnClickListener(v -> showColorPicker(v));

                saveButton.setOnClickListener(v -> saveFrameImage(v));

                backgroundButton.setOnClickListener(v -> toggleBackgroundList(v));
            }
        } catch (Exception e) {
            Toast.makeText(BikiniSuit_FrameActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveFrameImage(View v) {
        // Bounding box of all children: top and left start from the layout's height and width and
        // track the smallest values; right and bottom start from 0 and track the largest. Children
        // spanning left 10..310 and top 20..420 give a 300x400 bitmap.
        int top = captureLayout.getMeasuredHeight(), left = captureLayout.getMeasuredWidth(), i, right = 0, bottom = 0;
        for (i = 0; i < captureLayout.getChildCount(); i++) {

            View cl = captureLayout.getChildAt(i);

            if (cl.getTop() < top) top = cl.getTop();

            if (cl.getLeft() < left) left = cl.getLeft();

            if (cl.getBottom() > bottom) bottom = cl.getBottom();

            if (cl.getRight() > right) right = cl.getRight();
        }
        // Width and height are the box extents, e.g. 300 and 400 for the children described above.
        frameBitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // Shifts drawing so the box's top-left corner lands at the bitmap's origin and the capture
        // matches the children's extent.
        canvas.translate(-left, -top);
        captureLayout.draw(canvas);
        Intent inte = new Intent(BikiniSuit_FrameActivity.this, BikiniSuit_ImageActivity.class);
        startActivity(inte);
    }

    /**
     * Returns a null Void to fit the callback handed to ImageResourceAdapter in
     * toggleBackgroundList. It also marks a background as present and sets isSwapped true, which
     * changes the next swap.
     */
    private Void selectBackground(int pos) {
        backgroundImage.setBackgroundResource(backgroundResIds[pos]);
        hasBackground = true;
        isSwapped = true;
        backgroundList.setVisibility(View.GONE);
        return null;
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in -180..180 via atan2; pointers
     * at (0,0) and (10,10) give -135.
     */
    private float getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Flower wheel with density 12 and a preview. Ok passes the chosen color to onColorPicked, and
     * Cancel does nothing.
     */
    private void showColorPicker(View v) {
        ColorPickerDialogBuilder.with(BikiniSuit_FrameActivity.this).setTitle("Choose Color")
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .showColorPreview(true).setPositiveButton("Ok", (dialogInterface, selectedColor, allColors) -> {
            onColorPicked(dialogInterface, selectedColor, allColors);
        }).setNegativeButton("Cancel", (d, w) -> onColorDialogCancel(d, w)).build().show();
    }


    private static void onColorDialogCancel(DialogInterface d, int w) {
    }

    /**
     * Colors the background view and sets the same two flags as choosing a background image.
     */
    private void onColorPicked(DialogInterface d, int selectedColor, Integer[] allColors) {
        backgroundImage.setBackgroundColor(selectedColor);
        hasBackground = true;
        isSwapped = true;
    }

    /**
     * Rebuilds a one-row horizontal grid and a new adapter on every tap, then flips visibility.
     * isShown is also false when an ancestor is hidden, in which case the list is made visible.
     */
    private void toggleBackgroundList(View v) {
        backgroundList.setLayoutManager(new GridLayoutManager(BikiniSuit_FrameActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        ImageResourceAdapter adapter = new ImageResourceAdapter(BikiniSuit_FrameActivity.this, backgroundResIds, pos -> BikiniSuit_FrameActivity.this.selectBackground(pos));
        backgroundList.setAdapter(adapter);

        if (backgroundList.isShown()) {
            backgroundList.setVisibility(View.GONE);
        }
        else {
            backgroundList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a background, each call alternates which of frame and photo is on top. With one, the
     * photo or the frame is also raised, and the raised view's background is copied onto the
     * other.
     */
    private void swapLayers(View v) {
        if (!hasBackground) {
            if (isSwapped) {
                frameImage.bringToFront();
                isSwapped = false;
            } else {
                photoImage.bringToFront();
                isSwapped = true;
            }
        } else {
            if (isSwapped) {
                photoImage.bringToFront();
                frameImage.setBackground(photoImage.getBackground());
                isSwapped = false;
            } else {
                frameImage.bringToFront();
                photoImage.setBackground(frameImage.getBackground());
                isSwapped = true;
            }
        }
    }

    /**
     * Midpoint of the first two pointers, e.g. (0,0) and (30,40) give (15,20); it is the pivot for
     * scaling and rotation.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void loadBannerAd() {
        adMobView = new com.google.android.gms.ads.AdView(this);
        adMobView.setLayoutParams(bannerLayoutParams);
        adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adMobView.setAdUnitId(dataModel.getSubtitle());
        bannerLayout.addView(adMobView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adMobView.loadAd(adRequest);
        // The listener is attached after loadAd; its failure callback removes the AdMob view and
        // falls back to Facebook when a version string exists.
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerLayout.removeView(adMobView);
                if (dataModel.getVersion() != null) {
                    loadFacebookAd();
                }
            }
        });
    }

    /**
     * Fallback banner whose placement id is the data model's version string; it is added to the
     * layout before loading.
     */
    private void loadFacebookAd() {
        //Facebook Banner Ad
        facebookAdView = new AdView(getApplicationContext(), dataModel.getVersion(), AdSize.BANNER_HEIGHT_50);
        facebookAdView.setLayoutParams(bannerLayoutParams);
        bannerLayout.addView(facebookAdView);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the Facebook view is removed and no further banner is tried.
                bannerLayout.removeView(facebookAdView);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        });
        facebookAdView.loadAd();
    }

    @Override
    protected void onDestroy() {
        BikiniSuit_StartActivity.returningFromStore = false;
        // Both ad views stay null when no banner was requested.
        if (adMobView != null) {
            // Detaches child views and destroys the AdMob banner so it stops when the screen ends.
            adMobView.removeAllViews();
            adMobView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the AdMob banner while the screen is hidden; the Facebook view gets no pause call
        // here.
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared store-return flag each time this screen comes back, then resumes the
        // AdMob banner if one exists.
        BikiniSuit_StartActivity.returningFromStore = false;
        if (adMobView != null) {
            adMobView.resume();
        }
    }

}
