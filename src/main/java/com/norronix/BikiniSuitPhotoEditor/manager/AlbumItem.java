package com.norronix.BikiniSuitPhotoEditor.manager;

/**
 * One entry of the more-apps list: icon address, store package and app name, in the order of the
 * fields of the server record.
 */
public class AlbumItem {
    private String thumbnail;
    private String packageName;
    private String name;

    /**
     * All three arguments are strings, so swapping two of them still compiles; keep the record's
     * field order.
     */
    public AlbumItem(String thumbnail, String packageName, String name) {
        this.thumbnail = thumbnail;
        this.packageName = packageName;
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
