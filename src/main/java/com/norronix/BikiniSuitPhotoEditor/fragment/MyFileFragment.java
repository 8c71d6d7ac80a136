/*
 * Lists the pictures stored in a "BikiniPhotoSuit" folder under external storage in a two-column
 * grid, newest first, and shows one advertisement beside it. onCreateView fills the grid through
 * loadFiles and then picks the ad. It uses a native ad when the application object's getRating
 * returns an id. Otherwise it uses the first entry of the static unitList as a custom ad, and a
 * native ad error falls back to that custom ad too. onResume keeps the grid in step with the
 * static reloadFiles and deletedFilePath fields of BikiniSuit_StartActivity. filePaths is the
 * adapter's own data, so it is edited in place and each edit is followed by notifyDataSetChanged.
 */
package com.norronix.BikiniSuitPhotoEditor.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_StartActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.adapter.GalleryAlbumAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class MyFileFragment extends Fragment {
    RecyclerView recyclerView;
    ProgressDialog progressDialog;

    private GalleryAlbumAdapter fileAdapter;

    /**
     * The adapter holds this same list object, so loadFiles and onResume change its contents
     * rather than assigning a new list.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Holds the last folder listing, sorted newest first; it keeps its old value when the folder
     * is missing.
     */
    File[] files;
    private NativeAd nativeAd;
    RelativeLayout adContainer;
    private View nativeAdView;
    /**
     * Set by onLoggingImpression; once true, a later onError neither hides the container nor falls
     * back to the custom ad.
     */
    private boolean impressionLogged;
    private CardView customAdCard;
    private View rootView;
    private BikiniSuit_DataModelJsonUnitID app;

    /**
     * Clears filePaths before looking at the folder, so a missing folder or a null listing leaves
     * an empty grid instead of stale entries. Example: files last modified at 100 and 300 are
     * listed as the 300 one, then the 100 one.
     */
    private void loadFiles() {
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath(), "BikiniPhotoSuit");
        filePaths.clear();
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error and returns every entry, subfolders included,
            // so each entry's path goes into the grid.
            files = file.listFiles();
            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                for (File value : files) {
                    filePaths.add(value.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception in the setup dismisses the dialog, shows a toast and makes the method
        // return null, so the fragment then has no view.
        try {
            rootView = inflater.inflate(
                    R.layout.bikinisuit_fragment_myfile, container, false);
            customAdCard = rootView.findViewById(R.id.cardview_MyFile);
            // Bound here too: the custom ad's failure callbacks hide it even when no native ad ran.
            adContainer = rootView.findViewById(R.id.native_ad_MyFile);
            progressDialog = new ProgressDialog(rootView.getContext(),
                    R.style.ProgressBar);
            progressDialog.setMessage(rootView.getContext().getResources()
                    .getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // The dialog is dismissed again before this method returns, on both the success path
            // and the failure path.
            progressDialog.show();
            // The application context must be a BikiniSuit_DataModelJsonUnitID; a failed cast, or
            // a null activity, throws and lands in the catch below.
            app = (BikiniSuit_DataModelJsonUnitID) Objects.requireNonNull(getActivity()).getApplicationContext();
            // Runs before the adapter is built, so the grid starts with the full sorted list.
            loadFiles();
            recyclerView = rootView.findViewById(R.id.grid1);
            recyclerView.setNestedScrollingEnabled(false);
            fileAdapter = new GalleryAlbumAdapter(getActivity(), filePaths);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(fileAdapter);

            // A null id skips the native ad entirely. With no usable unitList as well, no ad is
            // shown at all.
            if (app.getRating() != null) {
                loadNativeAd();
            } else {
                // The custom ad is tried only when unitList exists and has at least one entry,
                // since showCustomAd reads its entry at index 0.
                if (!(BikiniSuit_DataModelJsonUnitID.unitList == null || BikiniSuit_DataModelJsonUnitID.unitList.size() == 0)) {
                    showCustomAd();
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return rootView;
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "Somtehing Wrong",
                    Toast.LENGTH_LONG).show();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Each view creation loads its own native ad, so the one of this view is released here.
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload first, then drop the path named by deletedFilePath, so the removal applies to the
        // fresh list.
        if (BikiniSuit_StartActivity.reloadFiles) {
            loadFiles();
            fileAdapter.notifyDataSetChanged();
        }
        if (BikiniSuit_StartActivity.deletedFilePath != null && !BikiniSuit_StartActivity.deletedFilePath.equals("")) {
            // Removal uses String equality on the absolute path; a path that is not in the list
            // leaves it unchanged.
            filePaths.remove(BikiniSuit_StartActivity.deletedFilePath);
            // Reset to "" so the same path is removed only once. reloadFiles is then set, so the
            // next resume reloads from disk.
            BikiniSuit_StartActivity.deletedFilePath = "";
            fileAdapter.notifyDataSetChanged();
            BikiniSuit_StartActivity.reloadFiles = true;
        }
    }

    /**
     * Each call creates a new NativeAd for the id from getRating. The display happens in steps:
     * loadAd, then onAdLoaded calls downloadMedia, then onMediaDownloaded renders a 300-high view
     * into adContainer and makes it visible.
     */
    private void loadNativeAd() {
        // Cleared for the new ad, so its errors may hide the container and fall back to the custom
        // ad until an impression is logged.
        impressionLogged = false;
        adContainer = rootView.findViewById(R.id.native_ad_MyFile);
        nativeAd = new NativeAd(getActivity(), app.getRating());
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                try {
                    // Drops any earlier view registration of this ad before a new view is rendered
                    // for it.
                    nativeAd.unregisterView();
                    nativeAdView = NativeAdView.render(Objects.requireNonNull(getActivity()), nativeAd, NativeAdView.Type.HEIGHT_300);
                    adContainer.addView(nativeAdView);
                    adContainer.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (impressionLogged)
                    return;
                adContainer.setVisibility(View.GONE);
                Log.d("hhhh", "onError: MyFile" + adError.getErrorMessage());
                if (!(BikiniSuit_DataModelJsonUnitID.unitList == null || BikiniSuit_DataModelJsonUnitID.unitList.size() == 0)) {
                    showCustomAd();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one currently held in nativeAd.
                if ((nativeAd == null) || (nativeAd != ad)) {
                    return;
                }

                nativeAd.downloadMedia();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                impressionLogged = true;
            }
        });

        if (!nativeAd.isAdLoaded()) {
            // With MediaCacheFlag.NONE, loading does not fetch media, which is why onAdLoaded asks
            // for it with downloadMedia.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
        }
    }

    /**
     * Shows the first unitList entry. The image's file name is the last "/" segment of
     * getImageUrl; for example, ".../ads/promo.png" gives "promo.png". If customAdNames already
     * holds that name, the file in customAdsDir is loaded. Otherwise the URL is loaded and the
     * bitmap is saved to customAdsDir under that name.
     */
    private void showCustomAd() {
        try {
            BikiniSuit_StartActivity.refreshCustomAdFiles();
            final RelativeLayout customAdLayout = rootView.findViewById(R.id.custom_Ad_Layout_MyFile);
            final ImageView customAdImage = rootView.findViewById(R.id.custom_Ad_Imageview_MyFile);
            final TextView customAdText = rootView.findViewById(R.id.custom_Ad_TextView_MyFile);
            // Both callers check that unitList is non-empty before calling, so index 0 exists
            // here.
            final BikiniSuit_DataModelJsonUnitID customAd = BikiniSuit_DataModelJsonUnitID.unitList.get(0);

            // With no image URL, nothing is loaded and the card and layout visibility stay
            // unchanged.
            if (customAd.getImageUrl() != null) {
                // Pattern.quote makes "/" a literal separator; a URL without "/" yields itself as
                // the only segment.
                final String[] split = customAd.getImageUrl().split(Pattern.quote("/"));
                Log.d("hhhh", "customAdShow: ");
                if (BikiniSuit_StartActivity.customAdNames.contains(split[split.length - 1])) {
                    String filePath = BikiniSuit_StartActivity.customAdsDir + "/" + split[split.length - 1];
                    Log.d("hhhh", "Local Storege: ");
                    try {
                        // Disk and memory caching are switched off, so each call reads the file
                        // again.
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).load(filePath).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load hides both the custom card and the native ad
                                // container.
                                customAdCard.setVisibility(View.GONE);
                                adContainer.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The caption becomes visible only once an image has actually
                                // arrived.
                                customAdText.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(customAdImage);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                    }
                } else {
                    try {
                        Log.d("hhhh", "Server Storege: ");
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).load(customAd.getImageUrl()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                customAdCard.setVisibility(View.GONE);
                                adContainer.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                customAdText.setVisibility(View.VISIBLE);
                                // An animated image is shown but not cached.
                                if (!(resource instanceof BitmapDrawable))
                                    return false;
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                // cache the downloaded image next to the other custom ad files
                                try(FileOutputStream out = new FileOutputStream(BikiniSuit_StartActivity.customAdsDir + "/" + split[split.length - 1])){

                                    // The format is picked by substring: jpg gives JPEG, any other
                                    // name PNG. "jpeg" is matched on its own, since it doesn't
                                    // contain "jpg". The PNG encoder ignores the quality value.
                                    if (split[split.length - 1].toLowerCase().contains("jpg") || split[split.length - 1].toLowerCase().contains("jpeg")) {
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
                        }).into(customAdImage);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.d("hhhh", "onError: " + e.getLocalizedMessage());
                    }
                }

                // The card becomes visible at once, before the image finishes loading; a failure
                // callback may hide it again later.
                customAdCard.setVisibility(View.VISIBLE);
                customAdLayout.setVisibility(View.VISIBLE);
                // A tap opens the store page for the entry's app package.
                customAdLayout.setOnClickListener(view -> openMarket(customAd, view));
            }
        } catch (IllegalArgumentException iAE) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            iAE.printStackTrace();
        }
    }

    /**
     * Builds a store link by appending the package name directly to the R.string.market text, with
     * no separator. If no activity can handle that link, it retries with the R.string.openstore
     * text. Any other failure dismisses the dialog and shows a toast.
     */
    private void openMarket(BikiniSuit_DataModelJsonUnitID currentUnit, View v) {
        // Set before either launch attempt, so it stays true even when both attempts fail.
        BikiniSuit_StartActivity.returningFromStore = true;
        try {
            try {
                Uri uri = Uri.parse(Objects.requireNonNull(getContext()).getResources().getString(R.string.market) + currentUnit.getAppPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Objects.requireNonNull(getContext()).getResources().getString(R.string.openstore) + currentUnit.getAppPackage())));
            }
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "Unable to Connect Try Again...",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
