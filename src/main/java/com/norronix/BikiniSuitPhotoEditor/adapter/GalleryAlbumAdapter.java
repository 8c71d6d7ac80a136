/*
 * Shows image files from a path list as a RecyclerView grid and opens the tapped file in
 * BikiniSuit_ImageshowActivity. A tap builds the launch intent into a shared field. On
 * even-numbered taps, when the application's getCategory() id is set, an AdMob interstitial is
 * loaded behind a loading dialog, with a Facebook interstitial as the fallback when getDeveloper()
 * is set; the stored intent is started from whichever ad callback ends the flow. Odd taps, and
 * even taps without a category id, start the activity at once. The context's application object
 * must be a BikiniSuit_DataModelJsonUnitID or the constructor's cast fails.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_ImageshowActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.GalleryViewHolder> {
    private Context context;
    private ArrayList<String> filePaths;
    /**
     * Holds the last intent built by handleItemClick; when the ad callbacks finish they start
     * whatever intent is stored here.
     */
    private Intent intent;
    private int screenWidth, screenHeight;
    private BikiniSuit_DataModelJsonUnitID dataModel;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Each adapter has its own dialog, built on the context it was made with.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts every handled tap, including taps on empty paths, and its parity decides which tap
     * gets the ad.
     */
    private int clickCount = 0;

    public GalleryAlbumAdapter(Context context, ArrayList<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;

        dataModel = (BikiniSuit_DataModelJsonUnitID) context.getApplicationContext();

        // Without a category id no AdMob object is made, and handleItemClick never reaches
        // showAdMobInterstitial.
        if (dataModel.getCategory() != null) {
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(dataModel.getCategory());
        }
        //loading_dialog
        progressDialog = new ProgressDialog(context, R.style.ProgressBar);
        progressDialog.setMessage(this.context.getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    /**
     * With a category id, the first tap raises the count to 1 and starts the activity. The second
     * raises it to 2, shows the ad dialog and returns, leaving the launch to the ad callbacks.
     */
    private void handleItemClick(final int position, final View view) {
        clickCount++;

        // A null or empty path skips the launch entirely, though the tap was already counted
        // above.
        if (filePaths.get(position) != null && !filePaths.get(position).equals("")) {

            intent = new Intent(context, BikiniSuit_ImageshowActivity.class);
            // The extra is the File's string form, which is the path it was built from.
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when the context is not an Activity.
            intent.putExtra("file", "" + new File(filePaths.get(position))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (clickCount % 2 == 0) {
                if (dataModel.getCategory() != null) {
                    showAdMobInterstitial();
                    return;
                } else {
                    // Closes the loading dialog: dismiss when it is showing, cancel otherwise.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }  else {
                        assert progressDialog != null;
                        progressDialog.cancel();
                    }
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }  else {
                    assert progressDialog != null;
                    progressDialog.cancel();
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * The load runs behind the non-cancelable dialog, and the listener decides what follows. A
     * failure tries Facebook when getDeveloper() is set and otherwise launches directly; a
     * successful load shows the ad; closing the ad launches.
     */
    private void showAdMobInterstitial() {
        progressDialog.show();
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (dataModel.getDeveloper() != null) {
                    showFacebookInterstitial();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }  else {
                        assert progressDialog != null;
                        progressDialog.cancel();
                    }
                    context.startActivity(intent);
                }


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }  else {
                    assert progressDialog != null;
                    progressDialog.cancel();
                }
                // This path does not start the intent; onAdClosed does.
                admobInterstitial.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Runs after the user leaves the ad shown in onAdLoaded, so the image opens once
                // the ad is gone.
                context.startActivity(intent);

            }
        });


    }

    /**
     * Builds a fresh Facebook interstitial for the getDeveloper() placement on each call. The
     * dialog opened by showAdMobInterstitial stays up until this ad loads, is displayed or fails.
     */
    private void showFacebookInterstitial() {
        interstitialAd = new InterstitialAd(context, dataModel.getDeveloper());
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }  else {
                    assert progressDialog != null;
                    progressDialog.cancel();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                context.startActivity(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a Facebook error the dialog is closed, the ad released and the image opened
                // anyway, so a failed ad does not block the tap.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }  else {
                    assert progressDialog != null;
                    progressDialog.cancel();
                }
                Log.d("hhhh", "onError: GalleryAlbumAdapter " + adError.getErrorMessage());
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                context.startActivity(intent);

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }  else {
                    assert progressDialog != null;
                    progressDialog.cancel();
                }
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }




    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Screen size is re-read each time a holder is created; for example, a 1080x1920 screen
        // yields thumbnails requested at 540x640.
        screenWidth = parent.getResources().getDisplayMetrics().widthPixels;
        screenHeight = parent.getResources().getDisplayMetrics().heightPixels;
        return new GalleryViewHolder(LayoutInflater.from(context).inflate(R.layout.bikinisuit_gal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        try {
            Uri uri = Uri.fromFile(new File(filePaths.get(position)));
            // Glide decodes the file URI at half the screen width and a third of its height,
            // center-cropped to fill the cell.
            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions().override(screenWidth / 2, screenHeight / 3)
                            .centerCrop())
                    .into(holder.thumbnail);
            // The lambda captures the position at bind time, so the click uses the index the
            // holder was bound with.
            holder.itemView.setOnClickListener(view -> handleItemClick(position, view));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        GalleryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
        }
    }
}
