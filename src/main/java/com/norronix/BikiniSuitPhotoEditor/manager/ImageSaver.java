package com.norronix.BikiniSuitPhotoEditor.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the refined cut-out to the frame step: a PNG (keeps transparency) in a hidden working
 * folder, apart from the saved creations in BikiniPhotoSuit.
 */
public class ImageSaver {
    public static final String TEMP_DIR = "apposuit/.temp";

    /** Writes the bitmap to apposuit/.temp/cutout.png and returns its file Uri, or null if that fails. */
    public static Uri saveBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
        // The file name is fixed, so each save overwrites the previous cut-out and returns the
        // same Uri.
        File file = new File(dir, "cutout.png");
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists. mkdirs also creates the missing apposuit parent.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("ImageSaver", "cannot create " + dir);
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.e("ImageSaver", "cannot write " + file, e);
            return null;
        }
        return Uri.fromFile(file);
    }
}
