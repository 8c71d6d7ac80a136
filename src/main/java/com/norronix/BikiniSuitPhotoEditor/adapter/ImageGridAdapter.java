/*
 * Binds a grid of drawable resource ids, loading each through Glide with a spinner per cell. A tap
 * becomes a choice between picking an image from the device gallery or taking a photo, and both
 * actions are handled by BikiniSuit_MainActivity. The chosen position reaches the rest of the app
 * through the static SuitFragment.selectedPosition. On the ad path, showPickerDialog is called
 * once the AdMob or Facebook ad is closed or fails. The context must be a BikiniSuit_MainActivity
 * whose application object is a BikiniSuit_DataModelJsonUnitID.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_MainActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.fragment.SuitFragment;

import java.util.ArrayList;

/**
 * Shows drawable ids as a grid. A tap stores the position in SuitFragment.selectedPosition and opens
 * a dialog offering the gallery or the camera. When getCategory() is set, every second tap goes
 * through the ad flow first.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridViewHolder> {
    private ArrayList<Integer> imageIds = new ArrayList<>();
    private Context context;
    /**
     * Counts taps across all cells; only even counts can trigger an ad.
     */
    private int clickCount = 0;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private BikiniSuit_DataModelJsonUnitID dataModel;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    /**
     * dataModel, admobInterstitial and progressDialog are set in onCreateViewHolder, and replaced
     * each time a holder is created.
     */
    public ImageGridAdapter(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    /**
     * Relies on the admobInterstitial and progressDialog built in onCreateViewHolder. It may only
     * run after a holder exists and getCategory() was non-null at that time; onImageClicked checks
     * the category before calling it.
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
                // When AdMob fails, the Facebook placement from getDeveloper() is tried before
                // falling back to the picker.
                if (dataModel.getDeveloper() != null) {
                    showFacebookInterstitial();
                } else {
                    // Closes the loading dialog, dismissing it if it is showing and cancelling it
                    // otherwise; the same step recurs in each callback.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.cancel();
                    }
                    showPickerDialog();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                // This path does not show the picker; onAdClosed does.
                admobInterstitial.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The picker appears only after the user closes the AdMob ad.
                showPickerDialog();
            }
        });
    }

    private void showFacebookInterstitial() {
        interstitialAd = new InterstitialAd(context, dataModel.getDeveloper());
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                // Releases the closed ad and then offers the picker, so the user reaches the
                // gallery or camera choice after the ad.
                showPickerDialog();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are logged, the ad released, and the picker shown anyway so the tap is
                // not lost.
                Log.d("hhhh", "onError: MyAdapter " + adError.getErrorMessage());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                showPickerDialog();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                // The dialog closes before the ad is shown; onInterstitialDisplayed closes it
                // again if it is still up.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }

    /**
     * Delegates to the activity's openCamera; the cast throws ClassCastException if the context is
     * any other kind of Context.
     */
    private void onCameraClicked(final AlertDialog dialog, final View view) {
        ((BikiniSuit_MainActivity) context).openCamera();
        dialog.dismiss();
    }

    private void onPickFromGalleryClicked(final AlertDialog dialog, final View view) {
        // ACTION_PICK on the external images URI lets the user choose a stored photo; the result
        // returns to the activity's onActivityResult with request code 0.
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((BikiniSuit_MainActivity) context).startActivityForResult(intent, 0);
        dialog.dismiss();
    }

    /**
     * Builds a fresh dialog on every call from the custom layout, inflated without a parent. The
     * buttons get their listeners after show, and each one closes the dialog once its action has
     * started.
     */
    private void showPickerDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .create();
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.bikinisuit_customalert, null);
        final Button openGalleryButton = dialogView.findViewById(R.id.imageButton);
        final Button cameraButton = dialogView.findViewById(R.id.imageButton2);
        dialog.setView(dialogView);
        dialog.show();
        openGalleryButton.setOnClickListener((view) -> onPickFromGalleryClicked(dialog, view));
        cameraButton.setOnClickListener((view) -> onCameraClicked(dialog, view));
    }

    @Override
    public GridViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {

        // The AdMob object is only made when getCategory() is non-null, which matches the check in
        // onImageClicked.
        dataModel = (BikiniSuit_DataModelJsonUnitID) context.getApplicationContext();
        if (dataModel.getCategory() != null) {
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(dataModel.getCategory());
        }

        progressDialog = new ProgressDialog(context, R.style.ProgressBar);
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        final View view = LayoutInflater.from(context).inflate(R.layout.bikinisuit_grid_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            // The spinner shows while Glide loads and is hidden in onResourceReady; after a failed
            // load it stays visible.
            holder.loadingSpinner.setVisibility(View.VISIBLE);
            // Binding also writes the static field, so until a tap it holds the most recently
            // bound position.
            SuitFragment.selectedPosition = position;
            // Glide treats the Integer as a resource id and requests the image at 250x400 pixels.
            Glide.with(this.context).
                    load(imageIds.get(position)).
                    apply(new RequestOptions().override(250, 400))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(final Drawable resource, final Object model, Target<Drawable> target, DataSource dataSource, final boolean firstResource) {
                            holder.loadingSpinner.setVisibility(View.GONE);
                            // Returning false lets Glide still place the drawable into the
                            // thumbnail.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean firstResource) {
                            // Returning false leaves failure handling to Glide, and the spinner is
                            // not hidden on this path.
                            return false;
                        }
                    })
                    .into(holder.thumbnail);
            // The lambda captures the bound position, so the tap reports that cell's index.
            holder.thumbnail.setOnClickListener((view) -> onImageClicked(position, view));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void onImageClicked(@SuppressLint("RecyclerView") final int position, final View view) {
        // With a category id, tap 1 sets the count to 1 and shows the picker, and tap 2 sets it to
        // 2 and goes through the ad first. Tap 3 shows the picker directly.
        SuitFragment.selectedPosition = position;
        clickCount++;
        if (clickCount % 2 == 0) {
            if (dataModel.getCategory() != null) {
                showAdMobInterstitial();
            } else {
                showPickerDialog();
            }
        } else {
            showPickerDialog();
        }
    }


    @Override
    public int getItemCount() {
        return imageIds.size();
    }


    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ProgressBar loadingSpinner;

        GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            loadingSpinner = itemView.findViewById(R.id.progressBar2);

        }
    }


}
