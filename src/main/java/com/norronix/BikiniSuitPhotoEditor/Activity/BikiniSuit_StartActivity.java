/*
 * Runs the app's launcher screen: it checks connectivity, then shows either a retry layout or the
 * start layout, whose setup may request storage, camera and wallpaper permissions, prompts for
 * notification-listener access and posts two Volley requests. The config response is split on
 * four-asterisk separators into an update flag and ad unit IDs, kept both in static fields and on
 * the application object. A 'yes' flag fetches an update dialog, while a 'no' flag initializes
 * AdMob and loads a bottom banner and a native ad. Failed ads fall back in a chain: AdMob banner
 * to Facebook banner, and native ad to a custom image ad cached under a hidden external-storage
 * folder. Static mode flags are set by the buttons before opening the main editor and are reset in
 * onResume.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.MobileAds;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the views and ad objects of the layout currently shown; the public static
 * fields can be read from other classes and outlive any single instance of this activity.
 */
public class BikiniSuit_StartActivity extends AppCompatActivity {

    /**
     * The application object, cast in setupApp; parseJsonConfig stores the update flag and ad unit
     * IDs in it through its title, subtitle, size and other setters, and later code reads them
     * back through the matching getters.
     */
    private BikiniSuit_DataModelJsonUnitID unitIds;
    private com.google.android.gms.ads.AdView adMobBanner;
    private CardView cardView;
    private RelativeLayout.LayoutParams bannerLayoutParams;
    private RelativeLayout bannerLayout;
    private ProgressDialog progressDialog;
    /**
     * Reset to false in loadNativeAd and set to true by either onLoggingImpression; once true, a
     * later native-ad error no longer hides the container or falls back to the custom ad.
     */
    private boolean impressionLogged;
    private NativeAd nativeAd;
    private NativeBannerAd nativeBannerAd;
    private View nativeBannerView;
    private ConnectivityManager connectivityManager;
    private AdView facebookBanner;
    /**
     * Set to true just before the store is opened for a custom ad, and cleared again in onResume
     * and onDestroy.
     */
    public static boolean returningFromStore = false;
    private AlertDialog alertDialog;
    /**
     * False when the no-internet layout was shown; showRateDialog then skips the rate dialog and
     * performs the default back action.
     */
    private boolean isOnline = true;
    /**
     * Written by the native-ad error handlers; true means the native banner path failed, and
     * loadCustomAdBanner then gives the custom image a fixed 250 dp height.
     */
    private boolean nativeBannerMode = false;
    /**
     * Mode flags that onClickStart writes before opening the main activity and that onResume sets
     * back to these starting values.
     */
    public static boolean startFlag = true;
    public static boolean resumeFlag = false;
    public static boolean myCreationFlag = false;
    public static boolean galleryFlag = false;
    public static boolean reloadFiles = true;

    ImageButton startButton;
    ImageButton rateButton;

    ImageButton moreButton;

    ImageButton shareButton;

    ImageButton myCreationButton;

    ImageButton privacyButton;

    public static String deletedFilePath = "";
    /**
     * Hidden folder under external storage where custom ad images are saved, each named by the
     * last path segment of its URL.
     */
    public static String customAdsDir = Environment.getExternalStorageDirectory()+"/apposuit/.customads";
    /**
     * Filled by refreshCustomAdFiles with the absolute path and the bare file name of each entry
     * in customAdsDir, in listing order, so matching indexes refer to the same file.
     */
    public static List<String> customAdPaths = new ArrayList<>();
    public static List<String> customAdNames = new ArrayList<>();

    /**
     * Raw fields of the config record in the order they follow the split in parseJsonConfig.
     */
    public static String updateStatus;
    public static String adMobBannerId;
    public static String interstitialAdId;
    public static String nativeAdId;
    public static String nativeBannerAdId;
    public static String adMobAppId;
    public static String facebookBannerId;
    public static String facebookInterstitialId;

    static {
        // Loaded in the static initializer, so the three native URL methods below are bound before
        // any instance can call them.
        System.loadLibrary("keys");
    }

    /**
     * JsonUrl is the config endpoint and CustomAdsUrl the custom-ads endpoint, both posted to by
     * fetchRemoteConfig; UpdateUrl is posted to by checkForUpdate.
     */
    public native String JsonUrl();
    public native String CustomAdsUrl();
    public native String UpdateUrl();

    /**
     * Negative button of the rate dialog: it stops the notification service, finishes every
     * activity in this task's affinity and then ends the process, which also discards all static
     * state.
     */
    private void exitApp(DialogInterface dialog, int i) {
        dialog.dismiss();
        stopService(new Intent(this, BikiniSuit_NotificationService.class));
        finishAffinity();
        System.exit(0);
    }

    /**
     * Cancel button of the notification-access dialog; it only closes the dialog, so the prompt
     * appears again the next time setupApp runs without access.
     */
    private void dismissAlert(View v) {
        alertDialog.dismiss();
    }

    /**
     * Error callback of the update request.
     */
    private void showErrorToast(VolleyError error) {
        Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
    }

    /**
     * Click handler of the custom ad: it opens the market URI built from R.string.market plus the
     * ad's package, and when no app can handle that it retries with R.string.openstore; a failure
     * of the fallback, or any other exception, is caught by the outer block and shown as a toast.
     */
    private void openStoreForAd(BikiniSuit_DataModelJsonUnitID dataModelJsonUnitID, View v) {
        returningFromStore = true;
        try {
            try {
                Uri uri = Uri.parse(getResources().getString(R.string.market) + dataModelJsonUnitID.getAppPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e2) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.openstore) + dataModelJsonUnitID.getAppPackage())));
            }
        } catch (Exception e2) {
            Toast.makeText(this, "Unable to Connect Try Again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the update response; when success is 'yes' the first data entry is split on '****'
     * into a title part, button text and package. For 'Title:New
     * version****Update****com.example.app', details[0].split(":", 2)[1] gives 'New version', the
     * button reads 'Update' and the store link targets com.example.app; the limit of 2 keeps any
     * later colons in the title text.
     */
    private void showUpdateDialog(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("success").equals("yes")) {

                JSONArray array = object.getJSONArray("data");
                String record = array.getString(0);
                String[] details = record.split("\\*\\*\\*\\*");
                String title = details[0].split(":", 2)[1], buttonMsg = details[1];
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BikiniSuit_StartActivity.this);
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View dialogView = li.inflate(R.layout.bikinisuit_activityalertbox_design, null);
                TextView textView = dialogView.findViewById(R.id.textView6);
                Button button_ok = dialogView.findViewById(R.id.button_alert);

                textView.setText(title);
                button_ok.setText(buttonMsg);
                // Same market-then-web fallback as openStoreForAd, with details[2] as the package
                // opened.
                button_ok.setOnClickListener(v -> {
                    try {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + details[2]);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getResources().getString(R.string.openstore) + details[2])));
                        }
                    } catch (Exception e) {
                        Toast.makeText(BikiniSuit_StartActivity.this, "Unable to Connect Try Again...", Toast.LENGTH_SHORT).show();
                    }
                });
                // Back presses and outside taps cannot close this dialog, and the button's handler
                // opens the store without dismissing it.
                builder.setCancelable(false);
                builder.setView(dialogView);
                builder.create().show();
            }
        } catch (JSONException e) {
            // Only JSON parsing errors reach this toast.
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Positive button of the rate dialog: it opens this app's store page through the market scheme
     * and falls back to the web address when no app handles that scheme; the app keeps running.
     */
    private void openRateStore(DialogInterface dialogInterface, int i) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e2) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Allow button: opens the notification listener settings, then closes the dialog.
     */
    private void allowNotifications(View v) {
        openNotificationSettings();
        alertDialog.dismiss();
    }

    /**
     * Error callback of the config request; it dismisses the progress dialog and reports the
     * failure as a lost connection.
     */
    private void hideProgressAndWarn(VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the config response. The first data entry is split on '****' into eight fields:
     * index 0 is the update flag, 1 the AdMob banner unit, 2 the interstitial unit, 3 the AdMob
     * app ID, 4 the native unit, 5 the native banner unit, 6 the Facebook banner unit and 7 the
     * Facebook interstitial unit.
     */
    private void parseJsonConfig(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("success").equals("yes")) {

                JSONArray array = object.getJSONArray("data");
                String record = array.getString(0);
                if (record != null && !record.equals("")) {
                    // A limit of -1 keeps trailing empty fields, so
                    // 'no****b****i****a****n****nb****fb****' still yields eight entries with
                    // data[7] as an empty string instead of a shorter array.
                    String[] data = record.split("\\*\\*\\*\\*", -1);
                    updateStatus = data[0];
                    adMobBannerId = data[1];
                    interstitialAdId = data[2];
                    adMobAppId = data[3];
                    nativeAdId = data[4];
                    nativeBannerAdId = data[5];
                    facebookBannerId = data[6];
                    facebookInterstitialId = data[7];

                    // Setter names do not match the content: title holds the update flag, subtitle
                    // the AdMob banner unit, category the interstitial, size the app ID, rating
                    // the native unit, downloads the native banner, version the Facebook banner
                    // and developer the Facebook interstitial.
                    unitIds.setTitle(updateStatus);
                    unitIds.setSubtitle(adMobBannerId);
                    unitIds.setCategory(interstitialAdId);
                    unitIds.setSize(adMobAppId);
                    unitIds.setRating(nativeAdId);
                    unitIds.setDownloads(nativeBannerAdId);
                    unitIds.setVersion(facebookBannerId);
                    unitIds.setDeveloper(facebookInterstitialId);

                    if (!unitIds.getTitle().equals("")) {
                        String checkUpdate = unitIds.getTitle();
                        if (checkUpdate != null && !checkUpdate.equals("")) {

                            // Case is ignored; 'yes' only requests the update dialog and loads no
                            // ads, 'no' loads ads, and any other value does neither.
                            if (checkUpdate.equalsIgnoreCase("yes")) {
                                checkForUpdate();
                            } else if (checkUpdate.equalsIgnoreCase("no")) {
                                // MobileAds is initialized only with a non-empty app ID, while the
                                // banner and native ad are requested whenever their IDs are
                                // non-null, including when they are empty strings.
                                if (unitIds.getSize() != null && !unitIds.getSize().equals("")) {
                                    MobileAds.initialize(getApplicationContext(), unitIds.getSize());
                                }
                                if (unitIds.getSubtitle() != null) {
                                    loadAdMobBanner();
                                }
                                if (unitIds.getRating() != null) {
                                    loadNativeAd();
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parsing error dismisses the progress dialog and leaves the screen without ads.
            progressDialog.dismiss();
            Toast.makeText(BikiniSuit_StartActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts dp to pixels using the current display density and truncates; at density 2.75, 55
     * dp gives 151.25, stored as 151.
     */
    private int dpToPx(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Retry button of the no-internet layout: when a connection is now reported it swaps in the
     * start layout and runs the same setup as onCreate; otherwise the click does nothing.
     */
    private void retryConnection(View v) {
        if (BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
            setContentView(R.layout.bikinisuit_activity_start);
            isOnline = true;
            setupApp();
        }
    }

    /**
     * Error callback of the custom-ads request.
     */
    private void showNoInternetToast(VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Entries are separated by '^^', and the fields inside an entry by '**' with limit -1: image
     * URL, app package, title. For 'u1**pkg1**Name ^^u2****X' the first entry is kept with title
     * 'Name' and the second is skipped because its package field is empty. This method only
     * appends to the two static lists, so each successful response adds its entries after any
     * already there.
     */
    private void parseCustomAds(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("success").equals("yes")) {

                JSONArray array = object.getJSONArray("data");
                String record = array.getString(0);
                if (record != null && !record.equals("")) {
                    String[] customData = record.split("\\^\\^");
                    for (String s : customData) {
                        BikiniSuit_DataModelJsonUnitID dataModelJsonUnitID = new BikiniSuit_DataModelJsonUnitID();
                        String[] details = s.split("\\*\\*", -1);
                        if (!details[0].equals("") && !details[1].equals("") && !details[2].equals("")) {
                            dataModelJsonUnitID.setImageUrl(details[0]);
                            dataModelJsonUnitID.setAppPackage(details[1]);
                            dataModelJsonUnitID.setTitle(details[2].trim());

                            // loadCustomAdBanner reads only index 0 of unitList; urlList receives
                            // the trimmed title, not the image URL.
                            BikiniSuit_DataModelJsonUnitID.unitList.add(dataModelJsonUnitID);
                            BikiniSuit_DataModelJsonUnitID.urlList.add(details[2].trim());
                        }
                    }
                }
            }

        } catch (JSONException e) {
            progressDialog.dismiss();
            Toast.makeText(BikiniSuit_StartActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds customAdPaths and customAdNames from the cache folder, creating the folder and its
     * parent when missing. A file '/storage/x/apposuit/.customads/a.png' is recorded with the name
     * 'a.png'. If the folder cannot be listed, listFiles returns null and the NullPointerException
     * is caught, leaving both lists empty because they were cleared first.
     */
    public static void refreshCustomAdFiles() {
        try {

            String[] path;
            // Both lists are cleared up front so files deleted since the last call are not still
            // reported as cached.
            customAdPaths.clear();
            customAdNames.clear();

            File appDir = new File(Environment.getExternalStorageDirectory() + "/apposuit");
            File adsDir = new File(customAdsDir);

            // The parent is created first because mkdir creates only one level and would fail for
            // the hidden folder if its parent did not exist.
            if (!appDir.exists()) {
                appDir.mkdir();
            }

            if (!adsDir.exists()) {
                adsDir.mkdir();
            }

            if (adsDir.isDirectory()) {

                String name;

                File[] files = adsDir.listFiles();
                if (files.length > 0) {

                    for (File file : files) {

                        customAdPaths.add(file.getAbsolutePath());

                        path = file.getAbsolutePath().split(Pattern.quote("/"));
                        name = path[path.length - 1];
                        customAdNames.add(name);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts two independent requests, each on a new Volley queue, so the custom-ads and config
     * responses may arrive in either order. Ordering matters downstream: a native-ad error uses
     * unitList, so if it comes before the custom-ads response the list is still empty and the card
     * is hidden instead of showing a custom ad. When no network is reported the dialog is
     * dismissed and a toast shown, and the requests are queued in both cases.
     */
    private void fetchRemoteConfig() {
        if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
            progressDialog.dismiss();
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Start Service Call for Remote JSON Data

        StringRequest customAdsRequest = new StringRequest(Request.Method.POST, CustomAdsUrl(), (String response) -> {
            parseCustomAds(response);
        }, this::showNoInternetToast);
        Volley.newRequestQueue(getApplicationContext()).add(customAdsRequest);

        StringRequest configRequest = new StringRequest(Request.Method.POST, JsonUrl(), (String response) -> {
            parseJsonConfig(response);
        }, this::hideProgressAndWarn);
        Volley.newRequestQueue(getApplicationContext()).add(configRequest);
    }

    /**
     * Requested only from parseJsonConfig when the update flag is 'yes'; the response is shown by
     * showUpdateDialog.
     */
    private void checkForUpdate() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UpdateUrl(), (String response) -> {
            showUpdateDialog(response);
        }, this::showErrorToast);
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Shows the first custom ad in unitList. The image is loaded from the cached file when the
     * last segment of its URL is in customAdNames, otherwise from the URL, after which the decoded
     * bitmap is written into the cache. Both loads bypass Glide's disk and memory caches, so the
     * folder is the only cache. On failure the ad layout and the card are hidden; any exception,
     * such as an empty unitList, is caught and logged.
     */
    private void loadCustomAdBanner() {
        try {
            String[] path;

            // Refreshed here so that a file saved by an earlier load in this process is found and
            // reused.
            refreshCustomAdFiles();

            RelativeLayout customAdsLayout = findViewById(R.id.custom_Ad_Layout_Start);
            ImageView customAdsImageView = findViewById(R.id.custom_Ad_Imageview_Start);
            TextView customAdsTextView = findViewById(R.id.custom_Ad_TextView_Start);

            // In native banner mode the image gets a fixed 250 dp height and full width; otherwise
            // it keeps the layout's own size.
            if (nativeBannerMode) {
                customAdsImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(250)));
            }

            // Load Ads
            BikiniSuit_DataModelJsonUnitID dataModelJsonUnitID = BikiniSuit_DataModelJsonUnitID.unitList.get(0);

            path = dataModelJsonUnitID.getImageUrl().split(Pattern.quote("/"));

            if (dataModelJsonUnitID.getImageUrl() != null) {

                // Decide Ad Banner Source

                if (customAdNames.contains(path[path.length - 1])) {

                    // When Ad Is Already Downloaded

                    String imPath = customAdsDir + "/" + path[path.length - 1];
                    Log.d("hhhh", "Local Storege: ");
                    try {
                        Glide.with(BikiniSuit_StartActivity.this)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .load(imPath)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A missing or unreadable cached file hides the ad layout
                                        // and the whole card; returning false leaves Glide's own
                                        // failure handling on the target in place.
                                        customAdsLayout.setVisibility(View.GONE);
                                        cardView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The caption is shown only once the image is ready;
                                        // returning false lets Glide set the drawable on the view.
                                        customAdsTextView.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                }).into(customAdsImageView);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                    }
                } else {

                    // When Downloading A New Ad

                    try {
                        Log.d("hhhh", "Server Storege: ");
                        Glide.with(BikiniSuit_StartActivity.this)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .load(dataModelJsonUnitID.getImageUrl())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A failed download hides the ad and the card, and nothing
                                        // is written to the cache, so the next call tries the URL
                                        // again.
                                        customAdsLayout.setVisibility(View.GONE);
                                        cardView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        customAdsTextView.setVisibility(View.VISIBLE);
                                        // An animated image is shown but not cached.
                                        if (!(resource instanceof BitmapDrawable)) {
                                            return false;
                                        }
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                        // The file is saved under the same last URL segment,
                                        // so on the next launch the name matches customAdNames
                                        // and the local copy is used. The format comes from a
                                        // substring of the name: "jpg" or "jpeg" gives JPEG at
                                        // quality 100, and any other name gives PNG.
                                        try (FileOutputStream out = new FileOutputStream(customAdsDir + "/" + path[path.length - 1])) {
                                            if ((path[path.length - 1].toLowerCase()).contains("jpg") ||
                                                    (path[path.length - 1].toLowerCase()).contains("jpeg")) {
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            } else {
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d("hhhh", "onResourceReady: " + e.getLocalizedMessage());
                                        }
                                        return false;
                                    }
                                }).into(customAdsImageView);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                    }
                }
                //Render Ad Banner Onclick
                customAdsLayout.setVisibility(View.VISIBLE);
                customAdsLayout.setOnClickListener((View v) -> {
                    openStoreForAd(dataModelJsonUnitID, v);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an AdMob banner to the bottom layout, using the subtitle field as its unit ID and the
     * shared bottom-centre layout parameters. On failure the view is removed and, when a Facebook
     * banner ID is present, loadFacebookBanner fills the same slot.
     */
    private void loadAdMobBanner() {

        // Load AdMob Banner At The Bottom Of Screen
        adMobBanner = new com.google.android.gms.ads.AdView(BikiniSuit_StartActivity.this);
        adMobBanner.setLayoutParams(bannerLayoutParams);
        adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adMobBanner.setAdUnitId(unitIds.getSubtitle());
        bannerLayout.addView(adMobBanner);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerLayout.removeView(adMobBanner);
                if (unitIds.getVersion() != null) {
                    loadFacebookBanner();
                }
            }
        });
    }

    /**
     * Fallback banner built with the application context and a 50 dp height; on error it removes
     * itself and the slot stays empty. The reference is kept so onDestroy can destroy it.
     */
    private void loadFacebookBanner() {
        facebookBanner = new AdView(getApplicationContext(), unitIds.getVersion(), AdSize.BANNER_HEIGHT_50);
        facebookBanner.setLayoutParams(bannerLayoutParams);
        bannerLayout.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                bannerLayout.removeView(facebookBanner);
                Log.d("hhhh", "onError: Banner ads" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookBanner.loadAd();
    }

    /**
     * Builds, but does not show, the notification-access dialog and stores it in alertDialog;
     * startNotificationIfEnabled, dismissAlert and allowNotifications all use that field, so this
     * must run first, as setupApp does.
     */
    private void createNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BikiniSuit_StartActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.bikinisuit_alert_notification, null);
        builder.setView(mView);
        builder.setCancelable(false);

        Button allow = mView.findViewById(R.id.btn_notification_alert_allow);
        Button cancel = mView.findViewById(R.id.btn_notification_alert_cancel);

        TextView text = mView.findViewById(R.id.tv_notification_alert_text);

        // The message is the app name, a space, then the notification_dialog string.
        text.setText(getString(R.string.app_name).concat(
                " "+ getString(R.string.notification_dialog)));

        allow.setOnClickListener(this::allowNotifications);
        cancel.setOnClickListener(this::dismissAlert);

        alertDialog = builder.create();
    }

    /**
     * The user grants listener access on this settings screen; this class checks the result only
     * in startNotificationIfEnabled.
     */
    private void openNotificationSettings() {
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * The banners are pinned to the bottom centre. The layout references are set before
     * fetchRemoteConfig because its callbacks use them.
     */
    public void initViews() {
        bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bannerLayout = findViewById(R.id.banner_Layout_Start);
        cardView = findViewById(R.id.cardView_Start);
        fetchRemoteConfig();

        // The buttons are looked up after the requests are queued; Volley delivers responses on
        // the main thread, so those callbacks cannot run before this method returns.
        myCreationButton = findViewById(R.id.mycreation);
        startButton = findViewById(R.id.start);
        rateButton = findViewById(R.id.rate);
        moreButton = findViewById(R.id.more);
        shareButton = findViewById(R.id.share);
        privacyButton = findViewById(R.id.privacy);
    }

    /**
     * Back handler: an instance showing the no-internet layout performs the default back action;
     * otherwise the dialog offers the store page or ends the process through exitApp.
     */
    public void showRateDialog() {

        if (!isOnline) {
            super.onBackPressed();
        } else {
            android.support.v7.app.AlertDialog.Builder rateDialog = new android.support.v7.app.AlertDialog.Builder(BikiniSuit_StartActivity.this);
            rateDialog.setIcon(R.mipmap.ic_launcher);
            rateDialog.setTitle(getString(R.string.app_name));
            rateDialog.setMessage("Thanks for using the application. If You Like " + getString(R.string.app_name) + " App Please Rate Us! Your feedback is important for us!");
            rateDialog.setPositiveButton("Rate Us", (dialog, which) -> openRateStore(dialog, which));
            rateDialog.setNegativeButton("No Thanks", (dialogInterface, i) -> exitApp(dialogInterface, i));
            rateDialog.create();
            rateDialog.show();
        }
    }

    /**
     * Chooses the native format by screen height. The height compared is 240 dp + 55 dp + status
     * bar + 300 dp; at density 2.75 with a 66 px status bar that is 660 + 151 + 66 + 825 = 1702
     * px, so a 1920 px tall display gets the full native ad and a 1600 px one gets the native
     * banner. The banner path runs only when its unit ID is non-null, otherwise no native ad is
     * requested. On an error before any impression, either listener hides the container and falls
     * back to the custom ad, or hides the card when unitList is empty.
     */
    public void loadNativeAd() {

        impressionLogged = false;

        // Check For Status Bar Height
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarheight = 0;
        if (resourceId > 0) {
            statusBarheight = getResources().getDimensionPixelSize(resourceId);
        } else {
            int i = Build.VERSION.SDK_INT;
            statusBarheight = (int) Math.ceil((i >= 23 ? 24 : 25) * getResources().getDisplayMetrics().density);
        }

        // Calculate The Heights Of Different Components On The Screen
        int totalHeightUsed = dpToPx(240) + dpToPx(55) + statusBarheight + dpToPx(300);
        RelativeLayout nativeAdContainer = findViewById(R.id.native_ads_Start);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // heightPixels of the default display is the value compared with totalHeightUsed.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // If The Screen Is Tall Enough - Native Ad Is Loaded, Else Native Banner Ad
        if (totalHeightUsed <= displayMetrics.heightPixels) {
            nativeAd = new NativeAd(BikiniSuit_StartActivity.this, unitIds.getRating());
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("hhhh", "onError: native ads" + adError.getErrorMessage());
                    // Errors after an impression are ignored so that an ad already on screen is
                    // not hidden; nativeBannerMode false lets the custom image keep its layout
                    // height.
                    if (!impressionLogged) {
                        nativeAdContainer.setVisibility(View.GONE);
                        nativeBannerMode = false;
                        if (BikiniSuit_DataModelJsonUnitID.unitList!=null){
                            if (BikiniSuit_DataModelJsonUnitID.unitList.size() != 0) {
                                loadCustomAdBanner();
                            } else {
                                cardView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Callbacks for any other ad instance are ignored; otherwise the media
                    // download is started, and onMediaDownloaded renders the ad.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    nativeAd.downloadMedia();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Any earlier view registration is cleared before the ad is rendered into a
                    // new 300-height template and added to the container.
                    nativeAd.unregisterView();

                    View adView = NativeAdView.render(BikiniSuit_StartActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    nativeAdContainer.addView(adView);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    impressionLogged = true;
                }
            });
        } else if (unitIds.getDownloads() != null) {
            nativeBannerAd = new NativeBannerAd(BikiniSuit_StartActivity.this, unitIds.getDownloads());
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("hhhh", "onError: native ads" + adError.getErrorMessage());
                    if (!impressionLogged) {
                        nativeAdContainer.setVisibility(View.GONE);
                        // True here makes loadCustomAdBanner give the custom image its fixed 250
                        // dp height.
                        nativeBannerMode = true;
                        if (BikiniSuit_DataModelJsonUnitID.unitList!=null){
                            if (BikiniSuit_DataModelJsonUnitID.unitList.size() != 0) {
                                loadCustomAdBanner();
                            } else {
                                cardView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeBannerAd == null && nativeBannerAd != ad) {
                        return;
                    }
                    nativeBannerAd.downloadMedia();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    nativeBannerAd.unregisterView();

                    // Rendered into a 120-height template and kept in nativeBannerView.
                    nativeBannerView = NativeBannerAdView.render(BikiniSuit_StartActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    nativeAdContainer.addView(nativeBannerView);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    impressionLogged = true;
                }
            });

            // The load is skipped when this ad object already reports a loaded ad.
            if (!nativeBannerAd.isAdLoaded()) {
                nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
            }
        }
    }

    /**
     * Starts the notification service when this package is among the enabled notification
     * listeners; otherwise shows the dialog prepared by createNotificationDialog, which must
     * already have run.
     */
    public void startNotificationIfEnabled() {
        Set<String> notificationListener = NotificationManagerCompat.getEnabledListenerPackages(BikiniSuit_StartActivity.this);
        if (notificationListener.contains(getPackageName())) {
            startService(new Intent(this, BikiniSuit_NotificationService.class));
        } else {
            alertDialog.show();
        }
    }

    /**
     * Runs each time the start layout is shown, from onCreate or retryConnection. The application
     * object must be a BikiniSuit_DataModelJsonUnitID or the cast throws. Permissions are
     * requested with code 11 only when storage writing is not granted and no rationale is
     * expected.
     */
    public void setupApp() {

        unitIds = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();

        if (ContextCompat.checkSelfPermission(BikiniSuit_StartActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(BikiniSuit_StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(BikiniSuit_StartActivity.this,
                        new String[]{

                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.SET_WALLPAPER
                        }, 11);
            }
        }

        createNotificationDialog();
        startNotificationIfEnabled();
        // The dialog is shown and dismissed within the same main-thread pass around initViews; the
        // network error callbacks call dismiss again later.
        progressDialog.show();
        initViews();
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back presses always go through the rate dialog logic instead of finishing directly.
        showRateDialog();
    }

    /**
     * Click handler that dispatches on the clicked view's ID; every action, including rate and
     * share, is blocked with a toast when no network is reported. Start and my creation set the
     * static flags and pass 'start' or 'gallery' as the type extra to the main activity.
     */
    public void onClickStart(View v) {

        int id = v.getId();

        Intent openClickIntent;

        // A fresh local manager is fetched here, separate from the field set in onCreate.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {

            switch (id) {
                case R.id.start: {
                    myCreationFlag = false;
                    galleryFlag = false;
                    startFlag = false;
                    openClickIntent = new Intent(this, BikiniSuit_MainActivity.class);
                    openClickIntent.putExtra("type", "start");
                    startActivity(openClickIntent);
                    break;
                }

                // Gallery mode: startFlag and galleryFlag are true, myCreationFlag false; onResume
                // sets them back to their starting values.
                case R.id.mycreation: {
                    startFlag = true;
                    myCreationFlag = false;
                    galleryFlag = true;

                    openClickIntent = new Intent(this, BikiniSuit_MainActivity.class);
                    openClickIntent.putExtra("type", "gallery");
                    startActivity(openClickIntent);
                    break;
                }
                case R.id.rate: {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    break;
                }
                case R.id.more: {
                    openClickIntent = new Intent(this, BikiniSuit_MoreActivity.class);
                    startActivity(openClickIntent);
                    break;
                }

                case R.id.share: {
                    openClickIntent = new Intent();
                    openClickIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the app name plus this package's store page address.
                    openClickIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " App at: https://play.google.com/store/apps/details?id=" + getPackageName());
                    openClickIntent.setType("text/plain");
                    startActivity(openClickIntent);
                    break;
                }
                case R.id.privacy: {
                    openClickIntent = new Intent(this, BikiniSuit_PrivacyActivity.class);
                    startActivity(openClickIntent);
                    break;
                }
            }
        }
    }

    /**
     * Prepares the connectivity manager and a non-cancellable progress dialog before anything uses
     * them, refreshes the cached ad file lists, then shows either the retry layout or the start
     * layout with setupApp. Any exception here is caught: the progress dialog is dismissed when
     * showing and a toast is shown, leaving whichever layout was already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            progressDialog = new ProgressDialog(BikiniSuit_StartActivity.this, R.style.ProgressBar);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // Runs before the network check, so the cache lists are built even when the retry
            // layout is shown.
            refreshCustomAdFiles();
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {

                setContentView(R.layout.bikinisuit_activitynointernet_connecion);
                isOnline = false;
                Button buttonJson = findViewById(R.id.buttonJson);
                buttonJson.setOnClickListener(this::retryConnection);
            } else {
                setContentView(R.layout.bikinisuit_activity_start);
                isOnline = true;
                setupApp();
            }
        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases both banners when they were created and clears returningFromStore before the
     * activity is torn down.
     */
    @Override
    public void onDestroy() {
        returningFromStore = false;
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only the AdMob banner is paused here.
     */
    @Override
    public void onPause() {
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Sets the shared flags back to their starting values each time this screen returns to the
     * front, so values set by onClickStart last only until then; the AdMob banner is resumed as
     * well.
     */
    @Override
    public void onResume() {
        super.onResume();
        startFlag = true;
        resumeFlag = false;
        myCreationFlag = false;
        galleryFlag = false;
        returningFromStore = false;
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
    }
}
