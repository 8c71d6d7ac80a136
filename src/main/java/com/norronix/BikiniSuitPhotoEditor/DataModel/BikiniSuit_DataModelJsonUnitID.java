/*
 * Holds app listing records as plain string fields with getters and setters. Filled records are
 * shared through the static unitList, which NativeAdAdapter reads by index, and the static urlList
 * is also visible program-wide. Although the class extends Application, its instances serve as
 * data records. The static isNetworkAvailable reports connectivity from the mobile and Wi-Fi
 * network states.
 */
package com.norronix.BikiniSuitPhotoEditor.DataModel;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;

public class BikiniSuit_DataModelJsonUnitID extends Application {

    /**
     * Shared, mutable list of records. NativeAdAdapter picks a record from it by index whenever a
     * native ad fails, so it must be filled before ad rows can fall back to custom banners.
     */
    public static ArrayList<BikiniSuit_DataModelJsonUnitID> unitList = new ArrayList<>();
    public static ArrayList<String> urlList = new ArrayList<>();

    String title;
    String subtitle;
    String category;
    String rating;
    String developer;
    String version;
    String size;
    String downloads;
    String thumbnailUrl;
    String imageUrl;
    String packageName;

    /**
     * Returns true unless both types report DISCONNECTED, so CONNECTING, SUSPENDED or UNKNOWN on
     * either type counts as available. For example, mobile absent (null) with Wi-Fi CONNECTING
     * gives true. Any exception, such as from a null cm, shows a toast through mContext and
     * returns false.
     */
    public static boolean isNetworkAvailable(Context mContext, ConnectivityManager cm) {

        try {

            // getNetworkInfo returns null for a network type the device lacks, such as mobile on a
            // Wi-Fi-only tablet; that type counts as DISCONNECTED.
            NetworkInfo findMobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo findWifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobile = findMobileState == null ? NetworkInfo.State.DISCONNECTED : findMobileState.getState();
            NetworkInfo.State wifi = findWifiState == null ? NetworkInfo.State.DISCONNECTED : findWifiState.getState();

            if ((mobile == NetworkInfo.State.DISCONNECTED) && (wifi == NetworkInfo.State.DISCONNECTED)) {
                return false;
            } else {
                return true;
            }


        } catch (Exception e) {

            Toast.makeText(mContext, "Something Wrong", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String s){
        title = s;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Reads packageName. NativeAdAdapter.openStore appends this value directly to a store URI
     * prefix, so it has to hold just the package id.
     */
    public String getAppPackage() {
        return packageName;
    }

    public void setAppPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
