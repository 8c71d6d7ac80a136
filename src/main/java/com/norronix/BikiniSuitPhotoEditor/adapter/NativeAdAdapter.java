/*
 * Wraps another RecyclerView adapter and turns some list positions into ad rows of view type 900,
 * chosen by isAdPosition from two intervals that AdapterBuilder.create gets from getAdInterval.
 * Binding an ad row requests a native ad, and bindAdView fills the holder once the ad's media has
 * downloaded. If the request fails while BikiniSuit_DataModelJsonUnitID.unitList has entries,
 * bindUnitImage shows one of those records instead, as an image banner cached on disk by file name
 * that opens a store page when tapped. The static currentPosition is written by every isAdPosition
 * call and read right afterwards by getItemViewType and onBindViewHolder. adSlotCounter rotates
 * through unitList across banner binds.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_MainActivity;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_StartActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID.unitList;

public class NativeAdAdapter extends com.c.a.a {
    private final AdapterConfig config;

    /**
     * Static, so every adapter instance shares it. It holds the position last passed to
     * isAdPosition, and getItemViewType and onBindViewHolder forward it to the superclass right
     * after their own isAdPosition call.
     */
    private static int currentPosition;

    /**
     * Index into unitList of the record the next banner shows. bindUnitImage advances it and wraps
     * it to 0 after the last entry, so with three records it goes 0, 1, 2, 0.
     */
    private int adSlotCounter = 0;

    /**
     * checkAdInterval runs before setupSpanSizeLookup, so a grid whose span count does not divide
     * the interval is rejected before its lookup is replaced. When config has no
     * GridLayoutManager, both calls do nothing.
     */
    private NativeAdAdapter(AdapterConfig config) {
        super(config.wrappedAdapter);
        this.config = config;
        checkAdInterval();
        setupSpanSizeLookup();
    }

    //##############################################################################################
    // Create custom Facebook Ad View Holder
    //##############################################################################################

    private RecyclerView.ViewHolder createNativeAdViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The outline row is inflated first, and the native ad layout is then added inside its
        // config.containerViewId view. This lets NativeAdViewHolder look up views from both
        // layouts in one tree.
        View itemLayout = inflater.inflate(config.itemLayoutRes, parent, false);
        ViewGroup container = itemLayout.findViewById(config.containerViewId);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.bikinisuit_itemfooknative_ad,
                parent, false);
        container.addView(relativeLayout);

        return new NativeAdViewHolder(itemLayout);
    }

    /**
     * Every bind of a holder whose impression is not yet logged starts a fresh request. Once
     * impressionLogged is true, whether from a real impression or from switching to a banner,
     * later binds leave the row as it is.
     */
    private void loadAd(final RecyclerView.ViewHolder holder) {
        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;

        // Don't evaluate if past impression already logged
        if (!nativeAdViewHolder.impressionLogged) {

            // The ad of an earlier bind of this holder is released before a new one is requested.
            if (nativeAdViewHolder.nativeAd != null) {
                nativeAdViewHolder.nativeAd.destroy();
            }
            // The holder keeps this ad so the next bind can destroy it. The listener compares
            // against this local reference, not the holder field, which a later bind may have
            // replaced.
            final NativeAd nativeAd = new NativeAd(nativeAdViewHolder.getContext(), config.adUnitId);
            nativeAdViewHolder.nativeAd = nativeAd;
            NativeAdListener adListener = new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.d("hhhh", "onError: fb native adapter" + error.getErrorMessage());
                    // Ad error callback
                    if (!nativeAdViewHolder.impressionLogged) {
                        // The ad layout is hidden. If unitList has records, the row becomes a
                        // custom banner and is marked logged, so later binds neither request an ad
                        // again nor pick a new banner. With a null or empty list the row stays
                        // hidden, and the next bind retries the ad.
                        nativeAdViewHolder.nativeAdContainer.setVisibility(View.GONE);

                        if (unitList != null && unitList.size() != 0) {
                            nativeAdViewHolder.impressionLogged = true;
                            bindUnitImage(holder);
                        }

                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Callbacks for any ad other than the one created in this call are ignored.
                    if (ad != nativeAd) {
                        return;
                    }
                    nativeAd.downloadMedia();

                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets

                    bindAdView(nativeAdViewHolder, nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    nativeAdViewHolder.impressionLogged = true;
                }
            };
            nativeAd.setAdListener(adListener);

            // Request an ad
            Log.d("hhhh", "onBindAdViewHolder: request ");
            // MediaCacheFlag.NONE leaves the images and video to the downloadMedia call in
            // onAdLoaded, and binding waits for onMediaDownloaded.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
        }
    }

    private void bindAdView(RecyclerView.ViewHolder holder, NativeAd nativeAd) {

        // unregisterView clears any earlier registration of this ad before
        // registerViewForInteraction below registers it again on this holder's views.
        nativeAd.unregisterView();
        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;

        // Setting up the Ad Choices view to add it to the native ad ad view.
        AdOptionsView adOptionsView = new AdOptionsView(nativeAdViewHolder.nativeAdContainer.getContext(),
                nativeAd,
                nativeAdViewHolder.nativeAdContainer);
        // Clearing first keeps a rebound holder from stacking a second AdOptionsView.
        nativeAdViewHolder.adChoicesContainer.removeAllViews();
        nativeAdViewHolder.adChoicesContainer.addView(adOptionsView, 0);

        // Set the Text.
        nativeAdViewHolder.titleView.setText(nativeAd.getAdvertiserName());
        nativeAdViewHolder.bodyView.setText(nativeAd.getAdBodyText());
        nativeAdViewHolder.socialContextView.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdViewHolder.callToActionButton.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdViewHolder.callToActionButton.setText(nativeAd.getAdCallToAction());
        nativeAdViewHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdViewHolder.titleView);
        clickableViews.add(nativeAdViewHolder.callToActionButton);
        // The holder's own ad layout, which is on screen, is the view that tracks impressions.
        nativeAd.registerViewForInteraction(
                nativeAdViewHolder.nativeAdContainer,
                nativeAdViewHolder.mediaView,
                nativeAdViewHolder.adIcon,
                clickableViews);
        // Both containers are made visible at the end, because onError or a failed banner load may
        // have hidden them during an earlier bind of this recycled holder.
        nativeAdViewHolder.adContainer.setVisibility(View.VISIBLE);
        nativeAdViewHolder.nativeAdContainer.setVisibility(View.VISIBLE);

    }


    /**
     * Opens the store page for unit.getAppPackage(), first with the R.string.market prefix. If no
     * app handles that, it retries with the R.string.openstore prefix. Any other failure,
     * including one in the second launch, only shows a toast. returningFromStore is set even when
     * both launches fail.
     */
    private void openStore(BikiniSuit_DataModelJsonUnitID unit, View v) {
        BikiniSuit_StartActivity.returningFromStore = true;

        try {

            try {
                Uri uri = Uri.parse(config.context.getResources().getString(R.string.market) + (unit.getAppPackage()));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                config.context.startActivity(goToMarket);

            } catch (ActivityNotFoundException activityNotFoundException) {

                config.context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(config.context.getResources().getString(R.string.openstore) + (unit.getAppPackage()))
                        )
                );
            }

        } catch (Exception e) {


            Toast.makeText(config.context,
                    "Unable to Connect Try Again...",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Positions 0 to 2 use their own rule, every later position uses the rule of position 1
    private boolean isAdPosition(int position) {
        // Stored before the check so callers can reuse it. The span size lookup also writes it
        // through this method.
        currentPosition = position;
        boolean isAd = false;

        switch (position > 2 ? 1 : position) {
            case 2:
                // Position 2 is an ad when 3 is a multiple of adItemIntervals[0] + 1. With
                // interval 2, 3 % 3 == 0 gives an ad; with 6, 3 % 7 == 3 gives none.
                isAd = (currentPosition + 1) % (config.adItemIntervals[0] + 1) == 0;
                break;
            case 1:
                // Position 1 and every position above 2 is an ad when position + 5 is a multiple
                // of adItemIntervals[1] + 1. With 6 that gives positions 9, 16, 23 (14, 21, 28 are
                // multiples of 7), while position 1 (6 % 7) is not one.
                isAd = (currentPosition + 5) % (config.adItemIntervals[1] + 1) == 0;
                break;
            // Position 0, and any negative position, is never an ad.
            default:
                isAd = false;
                break;
        }

        return isAd;
    }

    /**
     * Uses a fresh getAdInterval result rather than adItemIntervals. For example, an interval of 6
     * passes with 2 or 3 columns but is rejected with 4, since 6 % 4 is 2.
     */
    private void checkAdInterval() {
        if (config.gridLayoutManager != null) {

            final int gridSpanCount = config.gridLayoutManager.getSpanCount();

            int modulo = getAdInterval() % gridSpanCount;
            if (modulo != 0) {
                throw new IllegalArgumentException(String.format(
                        "The adItemInterval (%d) is not divisible by number of columns in"
                                + " GridLayoutManager (%d)",
                        Arrays.toString(config.adItemIntervals), gridSpanCount));
            }
        }

    }

    /**
     * Shows a unitList record as an image banner in an ad row. With one record it always shows
     * that record; otherwise it shows the record at adSlotCounter, which then advances. Any
     * exception, including get on an empty list or a holder of another type, is caught and only
     * printed, leaving the row as it was.
     */
    private void bindUnitImage(final RecyclerView.ViewHolder holder) {

        BikiniSuit_DataModelJsonUnitID unit;
        try {
            final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            BikiniSuit_StartActivity.refreshCustomAdFiles();

            if (unitList.size() == 1) {
                unit = unitList.get(0);
                if (unit.getImageUrl() != null) {
                    // The last path segment is the cache file name, so an image URL ending in
                    // /promo/banner.png is looked up as banner.png in customAdsDir.
                    String[] parts = unit.getImageUrl().split(Pattern.quote("/"));
                    if (BikiniSuit_StartActivity.customAdNames.contains(parts[parts.length - 1])) {
                        String pth = BikiniSuit_StartActivity.customAdsDir + "/" + parts[parts.length - 1];

                        Log.d("hhhh", "Local Storege: ");

                        try {

                            // Glide's own disk and memory caches are off for every load here, so
                            // the copy in customAdsDir is the only cache. Every listener returns
                            // false, so Glide still puts the image into customAdImage.
                            Glide.with(config.context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true))
                                    .load(pth)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            adHolder.customAdTitle.setVisibility(View.VISIBLE);


                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                            // A failed load hides both the banner and the ad
                                            // container of this row.
                                            adHolder.customAdLayout.setVisibility(View.GONE);
                                            adHolder.adContainer.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(adHolder.customAdImage);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                        }
                    } else {

                        try {
                            Log.d("hhhh", "Server Storege: ");

                            Glide.with(config.context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true))
                                    .load(unit.getImageUrl())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            adHolder.customAdTitle.setVisibility(View.VISIBLE);

                                            // An animated image is shown but not cached.
                                            if (!(resource instanceof BitmapDrawable)) {
                                                return false;
                                            }
                                            Bitmap bm = ((BitmapDrawable) resource).getBitmap();

                                            // Cache the downloaded image under its file name
                                            try (FileOutputStream out = new FileOutputStream(BikiniSuit_StartActivity.customAdsDir + "/" + parts[parts.length - 1])) {

                                                // Format is picked by substring of the lowercased
                                                // name: "jpg" or "jpeg" gives JPEG, any other name
                                                // gives PNG, both at quality 100. For example,
                                                // Banner.JPG is saved as JPEG.
                                                if (parts[parts.length - 1].toLowerCase().contains("jpg") || parts[parts.length - 1].toLowerCase().contains("jpeg")) {
                                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                } else {
                                                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("hhhh", "onResourceReady: " + e.getLocalizedMessage());
                                            }

                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            adHolder.customAdLayout.setVisibility(View.GONE);
                                            adHolder.adContainer.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(adHolder.customAdImage);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                        }

                    }
                    // Shown as soon as the load starts, before its result. onLoadFailed may hide
                    // it again later.
                    adHolder.customAdLayout.setVisibility(View.VISIBLE);
                }
            } else {

                // Requires adSlotCounter < unitList.size(), which the wrap at the end of this
                // method keeps.
                unit = unitList.get(adSlotCounter);
                if (unit.getImageUrl() != null) {
                    String[] parts = unit.getImageUrl().split(Pattern.quote("/"));
                    if (BikiniSuit_StartActivity.customAdNames.contains(parts[parts.length - 1])) {
                        String pth = BikiniSuit_StartActivity.customAdsDir + "/" + parts[parts.length - 1];

                        Log.d("hhhh", "Local Storege: ");

                        try {

                            Glide.with(config.context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true))
                                    .load(pth)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            adHolder.customAdTitle.setVisibility(View.VISIBLE);


                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                            adHolder.customAdLayout.setVisibility(View.GONE);
                                            adHolder.adContainer.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(adHolder.customAdImage);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                        }
                    } else {

                        try {
                            Log.d("hhhh", "Server Storege: ");

                            Glide.with(config.context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true))
                                    .load(unit.getImageUrl())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            adHolder.customAdTitle.setVisibility(View.VISIBLE);

                                            // An animated image is shown but not cached.
                                            if (!(resource instanceof BitmapDrawable)) {
                                                return false;
                                            }
                                            Bitmap bm = ((BitmapDrawable) resource).getBitmap();

                                            // Cache the downloaded image under its file name
                                            try (FileOutputStream out = new FileOutputStream(BikiniSuit_StartActivity.customAdsDir + "/" + parts[parts.length - 1])) {

                                                if (parts[parts.length - 1].toLowerCase().contains("jpg") || parts[parts.length - 1].toLowerCase().contains("jpeg")) {
                                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                } else {
                                                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("hhhh", "onResourceReady: " + e.getLocalizedMessage());
                                            }

                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            adHolder.customAdLayout.setVisibility(View.GONE);
                                            adHolder.adContainer.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(adHolder.customAdImage);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                        }

                    }
                    adHolder.customAdLayout.setVisibility(View.VISIBLE);

                }
            }
            // The listener captures this bind's record, so a tap opens that record's store page
            // even after adSlotCounter has moved on.
            adHolder.customAdLayout.setOnClickListener(view -> openStore(unit, view));

            // Wraps after the last index. With a single record, size - 1 is 0, so the counter
            // stays at 0.
            if (adSlotCounter == unitList.size() - 1) {
                adSlotCounter = 0;
            } else {
                adSlotCounter++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 2 the first time the stored "flag" preference reads as true, which is its default
     * when absent, and clears it at once. Every later call returns 6.
     */
    private static int getAdInterval() {

        if (BikiniSuit_MainActivity.prefs.getBoolean("flag", true)) {
            BikiniSuit_MainActivity.prefs.edit().putBoolean("flag", false).apply();
            return 2;
        } else {
            return 6;
        }

    }

    private void setupSpanSizeLookup() {
        if (config.gridLayoutManager == null) {
            return;
        }
        final GridLayoutManager.SpanSizeLookup previousLookup =
                config.gridLayoutManager.getSpanSizeLookup();
        // Ad positions keep the span size of the lookup that was installed before, and every other
        // position takes one column. Each call also runs isAdPosition, which overwrites
        // currentPosition.
        config.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return NativeAdAdapter.this.isAdPosition(position)
                        ? previousLookup.getSpanSize(position)
                        : 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        // No ad rows are added to the count here; it is the superclass count as is.
        return super.getItemCount();
    }

    // Ad rows use view type 900
    @Override
    public int getItemViewType(int position) {
        // currentPosition equals position at this point because isAdPosition just stored it, so a
        // non-ad row gets the superclass view type at that same index.
        if (isAdPosition(position)) {
            return 900;
        }
        return super.getItemViewType(currentPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType runs again to pick the branch, which also refreshes currentPosition
        // before it is passed on.
        if (getItemViewType(position) == 900) {
            loadAd(holder);
        } else {
            super.onBindViewHolder(holder, currentPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 900 is the ad view type from getItemViewType; every other type is created by the
        // superclass.
        if (viewType == 900) {
            return createNativeAdViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Settings passed from the builder to the adapter. create fills every field except
     * gridLayoutManager.
     */
    private static class AdapterConfig {
        RecyclerView.Adapter wrappedAdapter;
        String adUnitId;
        /**
         * Index 0 feeds the rule for position 2 in isAdPosition; index 1 feeds the rule for
         * position 1 and every position above 2.
         */
        int[] adItemIntervals = new int[2];
        Context context;

        int itemLayoutRes;
        int containerViewId;
        GridLayoutManager gridLayoutManager;

        boolean showAds;
    }

    public static class AdapterBuilder {
        private final AdapterConfig config;

        private AdapterBuilder(AdapterConfig config) {
            this.config = config;
        }

        /**
         * Creates an AdapterBuilder instance.
         *
         * @param adUnitId       native ad placement id
         * @param wrappedAdapter adapter whose items are shown between the ads
         * @param context        context used for loading images and opening the store
         */
        public static AdapterBuilder create(
                String adUnitId,
                RecyclerView.Adapter wrappedAdapter,
                Context context) {
            AdapterConfig config = new AdapterConfig();
            config.adUnitId = adUnitId;
            config.wrappedAdapter = wrappedAdapter;

            //default settings
            config.adItemIntervals[0] = getAdInterval();
            // Each call reads the first-run flag and may clear it, so on a first run index 0 gets
            // 2 and index 1 gets 6, and afterwards both are 6.
            config.adItemIntervals[1] = getAdInterval();


            config.context = context;
            // The outline row layout, and the id of the view inside it that receives the native ad
            // layout, both used by createNativeAdViewHolder.
            config.itemLayoutRes = R.layout.bikinisuit_itemfooknativead_outline;
            config.containerViewId = R.id.ad_container;
            config.showAds = true;

            return new AdapterBuilder(config);
        }

        /**
         * Runs the adapter constructor, which applies checkAdInterval and setupSpanSizeLookup to
         * this config.
         */
        public NativeAdAdapter build() {
            return new NativeAdAdapter(config);
        }
    }

    //##############################################################################################
    // Ad View Holder
    //##############################################################################################
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdContainer;
        LinearLayout adContainer;
        AdIconView adIcon;
        TextView titleView;
        MediaView mediaView;
        TextView socialContextView;
        TextView bodyView;
        Button callToActionButton;
        LinearLayout adChoicesContainer;

        RelativeLayout customAdLayout;
        ImageView customAdImage;
        TextView customAdTitle;

        TextView sponsoredLabel;

        /**
         * Set by a real impression or by switching to a banner in onError; while it is true,
         * loadAd does nothing for this holder. It starts false for each new holder, and no shown
         * code resets it.
         */
        boolean impressionLogged;

        /**
         * The ad last requested for this holder.
         */
        NativeAd nativeAd;

        /**
         * Looks up the native ad views and the custom banner views once per holder. An id missing
         * from the inflated tree leaves the matching field null.
         */
        NativeAdViewHolder(View itemView) {
            super(itemView);

            nativeAdContainer = itemView.findViewById(R.id.fb_native_ad_container);
            adContainer = itemView.findViewById(R.id.ad_container);
            adIcon = itemView.findViewById(R.id.native_ad_icon);
            titleView = itemView.findViewById(R.id.native_ad_title);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            socialContextView = itemView.findViewById(R.id.native_ad_social_context);
            bodyView = itemView.findViewById(R.id.native_ad_body);
            callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);

            customAdLayout = itemView.findViewById(R.id.custom_Ad_Layout_list);
            customAdImage = itemView.findViewById(R.id.custom_Ad_Imageview_list);
            customAdTitle = itemView.findViewById(R.id.custom_Ad_TextView_list);

            sponsoredLabel = itemView.findViewById(R.id.sponsored_label);

            impressionLogged = false;
        }

        /**
         * The native ad container's context, used to construct each NativeAd for this holder.
         */
        public Context getContext() {
            return nativeAdContainer.getContext();
        }
    }

}
