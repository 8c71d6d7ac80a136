/*
 * Shows a grid of other apps fetched from a server and opens the store page of the one tapped,
 * with a bottom banner ad. onCreate does this work only when the network is available. In that
 * case it shows a progress dialog, starts the banner, and posts a Volley request to the URL
 * returned by the native MoreAppsUrl(). The response handler reads a JSON "data" array whose first
 * string packs entries split by ^^ and fields split by **, fills apps, and sets the grid adapter.
 * Both the response and error paths dismiss the dialog. Offline, only a toast appears and the ad
 * views stay null, so the lifecycle methods skip them.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.adapter.AlbumListAdapter;
import com.norronix.BikiniSuitPhotoEditor.manager.AlbumItem;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class BikiniSuit_MoreActivity extends AppCompatActivity {
    /**
     * Filled only by onAppsLoaded. Grid position i maps straight to index i, because the adapter
     * is built from this same list.
     */
    ArrayList<AlbumItem> apps;
    GridView appGrid;
    ProgressDialog progressDialog;
    RelativeLayout moreLayout;

    /**
     * Opens the store app for the tapped package through a market: URI. If no app handles that
     * scheme, the web page for the same package id opens in a browser instead.
     */
    private void onAppClicked(AdapterView<?> adapterView, View view, int i, long l) {
        AlbumItem app = apps.get(i);
        Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {

            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName())));
        }
    }

    com.google.android.gms.ads.AdView adMobView;
    AdView facebookAdView;

    static {
        // Provides the native implementation of MoreAppsUrl(). Without it, class initialisation
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    private BikiniSuit_DataModelJsonUnitID dataModel;
    RelativeLayout.LayoutParams adLayoutParams;

    /**
     * Called for network or HTTP failures. The grid stays without an adapter.
     */
    private void onLoadError(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
    }

    private void onAppsLoaded(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            // Only the first element of "data" is read. Any further elements are ignored.
            String appInfo = jObject.getJSONArray("data").getString(0);
            // An empty string sets no adapter, but the dialog below is still dismissed.
            if (appInfo != null && !appInfo.equals("")) {
                String[] listOfEntries = appInfo.split("\\^\\^");
                for (String currentEntry : listOfEntries) {
                    // A limit of -1 keeps trailing empty fields so the emptiness check can see
                    // them. Example: "a**b**c^^d**e**" splits into two entries. The first becomes
                    // an AlbumItem from a, b and c in that order. The second gives d, e and an
                    // empty third field, so it is skipped.
                    String[] fields = currentEntry.split("\\*\\*", -1);
                    if (!fields[0].equals("") && !fields[1].equals("") && !fields[2].equals("")) {
                        apps.add(new AlbumItem(fields[0], fields[1], fields[2]));
                    }
                }
                // The adapter is built once, after the whole list is parsed.
                AlbumListAdapter appsAdapter = new AlbumListAdapter(this, apps);
                appGrid.setAdapter(appsAdapter);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Implemented in the "keys" native library loaded above. Its result is used as the request
     * URL.
     */
    public native String MoreAppsUrl();

    private void loadApps() {
        // A POST with no body. Volley delivers both callbacks on the main thread, so they may
        // update views directly. Each call creates a new request queue.
        StringRequest strReq = new StringRequest(Request.Method.POST, MoreAppsUrl(), (String response) -> onAppsLoaded(response), (VolleyError error) -> onLoadError(error));
        Volley.newRequestQueue(getApplicationContext()).add(strReq);
    }

    /**
     * Same banner chain as the other screens: AdMob keyed by getSubtitle(), falling back to
     * Facebook keyed by getVersion() when that value is non-null.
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

    private RelativeLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bikinisuit_activity_more);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // requireNonNull throws if no action bar was set, which sends control to the catch.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            moreLayout = findViewById(R.id.more_layout);

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), connectivityManager)) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                // The fields dataModel, adLayoutParams and bannerLayout are assigned only in this
                // online branch, and the banner methods depend on them.
                dataModel = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();
                progressDialog = new ProgressDialog(this, R.style.ProgressBar);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayout = findViewById(R.id.banner_Layout_More);
                if (dataModel.getSubtitle() != null)
                    loadAdMobBanner();
                apps = new ArrayList<>();
                appGrid = findViewById(R.id.more_grid);
                loadApps();
                // Taps can only reach onAppClicked once onAppsLoaded has set the adapter, so apps
                // is filled by then.
                appGrid.setOnItemClickListener((adapterView, view, i, l) -> onAppClicked(adapterView, view, i, l));
            }
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Soemthing Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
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
        // Only the AdMob view is paused and resumed. The Facebook view is only destroyed, in
        // onDestroy.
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
