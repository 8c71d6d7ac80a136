/*
 * Hosts either SuitFragment or MyFileFragment in R.id.layoutmain, chosen by the "type" extra, with
 * a bottom banner ad, and launches the camera for a result. openCamera creates an empty PNG in the
 * app's external pictures folder, exposes it through a FileProvider URI and passes that URI as the
 * capture output. onActivityResult forwards a URI to BikiniSuit_SecActivity under the "bitmap"
 * extra: the camera URI for request 1, or the picked image URI for request 0. photoUri is saved
 * and restored with the instance state, so it survives the activity being recreated while the
 * camera is open. As in the other screens, the banner tries AdMob first and falls back to Facebook
 * on failure. Later resumes may swap in MyFileFragment, depending on
 * BikiniSuit_StartActivity.resumeFlag.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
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
import com.norronix.BikiniSuitPhotoEditor.fragment.MyFileFragment;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BikiniSuit_MainActivity extends AppCompatActivity {
    Uri photoUri;
    private FragmentTransaction fragmentTransaction;
    RelativeLayout mainFrame;
    public static SharedPreferences prefs;
    com.google.android.gms.ads.AdView adMobView;
    AdView facebookAdView;

    static {
        // Loaded once, when the class is initialised. If the library is missing, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    private BikiniSuit_DataModelJsonUnitID dataModel;
    RelativeLayout.LayoutParams adLayoutParams;
    private ProgressDialog progressDialog;
    private RelativeLayout bannerLayout;

    /**
     * Same banner chain as the other screens: an AdMob view keyed by getSubtitle(), which is
     * removed on failure and replaced by the Facebook banner when getVersion() is non-null.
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
     * Fallback 50dp Facebook banner, reached only from the AdMob failure path. If it errors it is
     * removed, leaving the slot empty.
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

    RelativeLayout rootLayout;
    /**
     * True until the first onResume completes. This skips the fragment swap on the resume that
     * directly follows onCreate, when onCreate has just chosen the fragment.
     */
    private boolean isFirstResume = true;

    /**
     * The name is "PNG_" plus the time formatted as yyyyMMdd_HHmmss. createTempFile inserts a
     * unique number before ".png", so two calls in the same second still get different files. The
     * file is created empty, and the camera app writes the image into it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PNG" + "_" + timeStamp;
        File image = File.createTempFile(
                imageFileName,
                ".png",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        return image;
    }

    @SuppressLint("RestrictedApi")
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null result means no app can handle image capture. The method then does nothing, with
        // no message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the file cannot be created, photoFile stays null, the camera is not started,
                // and only the toast appears.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException. The content URI lets the camera app write the
                // file without access to the path.
                photoUri = FileProvider.getUriForFile(this,
                        "com.norronix.BikiniSuitPhotoEditor.provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 1 sends the result to the camera case in onActivityResult.
                startActivityForResult(intent, 1, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or not OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            Intent intent;
            switch (requestCode) {
                case 0:
                    // For request 0 the chosen image's URI comes in the result data. Null data or
                    // a null URI starts nothing.
                    if (data != null && data.getData() != null) {
                        Uri pickedUri = data.getData();
                        intent = new Intent(this, BikiniSuit_SecActivity.class);
                        // In both cases the "bitmap" extra holds a Uri, not a Bitmap.
                        intent.putExtra("bitmap", pickedUri);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    // photoUri is set by openCamera and kept across recreation in the saved state.
                    if (photoUri != null) {
                        intent = new Intent(this, BikiniSuit_SecActivity.class);
                        intent.putExtra("bitmap", photoUri);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoUri is restored before anything else. A camera result delivered after recreation
        // then still finds the output URI.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        try {
            setContentView(R.layout.bikinisuit_activity_main);
            // The dialog covers only this synchronous setup. It is dismissed at the end of the
            // block or in the catch.
            progressDialog = new ProgressDialog(this, R.style.ProgressBar);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            dataModel = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            // Only the banner needs the network: the screen is set up offline too.
            {
                progressDialog.show();
                adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayout = findViewById(R.id.banner_Layout_Main);
                // Without an AdMob unit id no banner is tried, since the Facebook banner is
                // reached only through an AdMob failure.
                if (dataModel.getSubtitle() != null)
                    loadAdMobBanner();
                mainFrame = findViewById(R.id.layoutmain);
                // Public and static, so other classes can read it. "flag" is written true on every
                // create and on every fragment swap in onResume.
                prefs = getSharedPreferences("prf", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("flag", true).apply();
                Bundle bundle = getIntent().getExtras();
                assert bundle != null;
                String type = bundle.getString("type");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // Only "start" shows SuitFragment; any other value, or no type at all, shows
                // MyFileFragment. Replace, so a fragment restored after recreation is not kept
                // under the new one.
                if (type != null && type.equals("start")) {
                    SuitFragment suitFragment = new SuitFragment();
                    fragmentTransaction.replace(R.id.layoutmain, suitFragment);
                    fragmentTransaction.commit();
                } else {
                    MyFileFragment myFileFragment = new MyFileFragment();
                    fragmentTransaction.replace(R.id.layoutmain, myFileFragment);
                    fragmentTransaction.commit();
                }
                rootLayout = findViewById(R.id.main_layout);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null photoUri is stored as null and reads back as null in onCreate.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onDestroy() {
        // Cleared here and in onResume, alongside the same reset in this app's other screens.
        BikiniSuit_StartActivity.returningFromStore = false;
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
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikiniSuit_StartActivity.returningFromStore = false;
        // Example: on the first resume after onCreate the block is skipped. On a later resume with
        // resumeFlag true and SuitFragment showing, both creation flags are cleared, "flag" is set
        // and MyFileFragment replaces SuitFragment. If MyFileFragment is already shown, nothing is
        // replaced.
        if (!isFirstResume) {
            if (BikiniSuit_StartActivity.resumeFlag && !(getSupportFragmentManager().findFragmentById(R.id.layoutmain) instanceof MyFileFragment)) {
                BikiniSuit_StartActivity.myCreationFlag = false;
                BikiniSuit_StartActivity.galleryFlag = false;
                prefs = getSharedPreferences("prf", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("flag", true).apply();
                // Uses replace, so the old fragment is removed rather than left under the new one.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                MyFileFragment myFileFragment = new MyFileFragment();
                fragmentTransaction.replace(R.id.layoutmain, myFileFragment);
                fragmentTransaction.commit();

            }
        }
        // Set after the check, so only the very first resume is skipped.
        isFirstResume = false;
        if (adMobView != null)
            adMobView.resume();
    }
}
