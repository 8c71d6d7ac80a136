/*
 * Shows one saved photo full-screen with share and delete buttons and a bottom banner ad. onCreate
 * reads the path from the "file" extra and decodes it once, then hands that same bitmap to the
 * share handler. Delete goes through a confirmation dialog. On Yes it removes the file, rescans
 * the path, and writes static fields of BikiniSuit_StartActivity before finishing. The banner
 * tries AdMob first with the data model's getSubtitle() value. Only if that load fails and
 * getVersion() is non-null does a Facebook banner take the same slot. The lifecycle callbacks
 * pause, resume and destroy whichever ad views exist.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;

import java.io.File;

public class BikiniSuit_ImageshowActivity extends AppCompatActivity {
    ImageView imageView;
    ImageButton deleteButton, shareButton;
    /**
     * Taken from the "file" intent extra. If the extra is absent it is null, and deletePhoto then
     * does nothing.
     */
    private String filePath;
    RelativeLayout mainLayout;
    com.google.android.gms.ads.AdView adMobView;
    AdView facebookAdView;
    /**
     * The application object, cast in onCreate. It supplies the ad unit ids for both kinds of
     * banner.
     */
    private BikiniSuit_DataModelJsonUnitID dataModel;
    private RelativeLayout.LayoutParams adLayoutParams;
    private RelativeLayout bannerLayout;

    /**
     * Shares by inserting a new copy into the shared image store and sending that entry's content
     * URI, not the original file path. Sharing twice therefore adds two store entries.
     */
    private void shareImage(Bitmap bitmap, View v) {
        Intent actionSend = new Intent(Intent.ACTION_SEND);
        actionSend.setType("image/jpg");
        // A photo that could not be read, or could not be added to the image store, is not shared.
        Uri imgUri = bitmap == null ? null : saveImageToUri(this, bitmap);
        if (imgUri == null) {
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        actionSend.putExtra(Intent.EXTRA_STREAM, imgUri);
        // createChooser makes the system show the app picker each time rather than reusing a
        // default handler.
        startActivity(Intent.createChooser(actionSend, "Share image using"));
    }

    private void onDeleteClick(View v) {
        showDeleteDialog();
    }

    /**
     * Serves only as the No button's handler. An AlertDialog button click dismisses the dialog by
     * itself, so nothing more is needed.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {

    }

    /**
     * Runs on the Yes button. It deletes the file and starts a media rescan of the path. It then
     * records the deleted path and flag values in BikiniSuit_StartActivity's static fields for
     * other screens to read, and finishes back to the previous screen.
     */
    private void deletePhoto(DialogInterface dialog, int which) {
        if (filePath != null) {
            File f = new File(filePath);
            f.delete();
            // Scanning the path after the file is gone lets the media store notice the removal.
            // The scan runs asynchronously and is not awaited.
            scanMediaFile(f.getPath());
            BikiniSuit_StartActivity.myCreationFlag = true;
            BikiniSuit_StartActivity.galleryFlag = true;
            BikiniSuit_StartActivity.deletedFilePath = filePath;
            BikiniSuit_StartActivity.reloadFiles = false;
            Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Creates the AdMob banner with the getSubtitle() value as its ad unit id, adds it to
     * bannerLayout with the shared bottom-centre params, and requests an ad. The Facebook banner
     * is added only after this view has been removed on failure, so the slot holds at most one
     * banner at a time.
     */
    private void loadAdMobBanner() {
        adMobView = new com.google.android.gms.ads.AdView(this);
        adMobView.setLayoutParams(adLayoutParams);
        adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adMobView.setAdUnitId(dataModel.getSubtitle());
        bannerLayout.addView(adMobView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);

        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                bannerLayout.removeView(adMobView);
                if (dataModel.getVersion() != null)
                    loadFacebookBanner();

            }
        });
    }

    /**
     * Fallback banner, called only from the AdMob failure path. It is a 50dp-high Facebook view
     * placed with the same layout params. If it errors it is removed too, which leaves the slot
     * empty.
     */
    private void loadFacebookBanner() {
        facebookAdView = new AdView(getApplicationContext(), dataModel.getVersion(), AdSize.BANNER_HEIGHT_50);
        facebookAdView.setLayoutParams(adLayoutParams);
        bannerLayout.addView(facebookAdView);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                bannerLayout.removeView(facebookAdView);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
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

    /**
     * Adds bm to the shared image store under the title "Title" and returns the URI of the new
     * entry, or null when the store refuses it. Every call creates a separate entry.
     */
    public Uri saveImageToUri(Context context, Bitmap bm) {
        ContentResolver cr = context.getContentResolver();
        String path = MediaStore.Images.Media.insertImage(cr, bm, "Title", null);
        return path == null ? null : Uri.parse(path);

    }

    /**
     * Fire-and-forget rescan of a single path. The completion callback is empty, so the caller
     * continues at once.
     */
    public void scanMediaFile(String photoPath) {
        MediaScannerConnection.scanFile(this,
                new String[]{photoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Photo");
        builder.setMessage("Are You Sure Want To Delete Photo?");
        // Back presses and taps outside cannot close the dialog, so the user must choose Yes or
        // No.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, id) -> deletePhoto(dialog, id));
        builder.setNegativeButton("No", (dialog, id) -> dismissDialog(dialog, id));
        builder.show();
    }

    /**
     * All setup sits in one try. Any exception, such as a failed cast of the application object,
     * leaves the screen partly built and shows "Something Wrong".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.bikinisuit_activity_imageshow);
            dataModel = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Offline the toast shows, and the photo and its buttons are still set up: only the
            // banner needs the network.
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            {
                imageView = findViewById(R.id.imageView3);
                deleteButton = findViewById(R.id.button5);
                shareButton = findViewById(R.id.button8);
                mainLayout = findViewById(R.id.mainlinear);
                // While the start screen's startFlag is false, resumeFlag and myCreationFlag are
                // raised. BikiniSuit_MainActivity.onResume checks resumeFlag to switch to
                // MyFileFragment.
                if (!BikiniSuit_StartActivity.startFlag) {
                    BikiniSuit_StartActivity.resumeFlag = true;
                    BikiniSuit_StartActivity.myCreationFlag = true;
                }
                // Whichever banner is shown sits bottom-centre.
                adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayout = findViewById(R.id.banner_Layout_ImageShow);
                // With no AdMob unit id no banner appears at all, because Facebook is tried only
                // after an AdMob failure.
                if (dataModel.getSubtitle() != null)
                    loadAdMobBanner();

                Bundle bundle = getIntent().getExtras();
                assert bundle != null;
                filePath = bundle.getString("file");
                // decodeFile returns null for a missing or undecodable file. The image view then
                // stays empty, and share reports "Something Wrong" through its null check.
                Bitmap decodedByte = BitmapFactory.decodeFile(filePath);
                imageView.setImageBitmap(decodedByte);
                // The lambda captures the bitmap decoded above, so share sends what is on screen
                // without decoding again.
                shareButton.setOnClickListener((v) -> shareImage(decodedByte, v));
                deleteButton.setOnClickListener((v) -> onDeleteClick(v));
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        BikiniSuit_StartActivity.returningFromStore = false;
        // Both ad fields stay null when no unit id is configured, hence the checks before
        // tear-down.
        if (adMobView != null) {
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
        // Only the AdMob view is paused and resumed. The Facebook view is handled solely by
        // destroy in onDestroy.
        if (adMobView != null)
            adMobView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikiniSuit_StartActivity.returningFromStore = false;
        if (adMobView != null)
            adMobView.resume();
    }
}
