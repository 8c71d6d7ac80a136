/*
 * Stand-in for GPUImage's GPUImageView (GPU renderer, not rebuilt): shows the bitmap it is given
 * and keeps the filter it is given, but runs no shaders, so the picture is shown and saved
 * unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GPUImageView extends FrameLayout {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private final ImageView imageView;
    private Bitmap bitmap;
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** Redraws the shown picture. */
    public void requestRender() {
        imageView.invalidate();
        invalidate();
    }

    /**
     * Writes the shown bitmap as JPEG to Pictures/folder/fileName on a worker thread, then hands
     * the file's Uri to the listener on the main thread. A failed write is logged and the listener
     * is not called.
     */
    public void saveToPictures(String folder, String fileName, OnPictureSavedListener listener) {
        final Bitmap shown = bitmap;
        new Thread(() -> {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), folder);
            File file = new File(dir, fileName);
            try {
                if (shown == null) {
                    throw new IOException("no image set");
                }
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    shown.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (IOException e) {
                Log.e("GPUImageView", "saveToPictures failed", e);
                return;
            }
            // GPUImage scans the saved file into the media store and passes the Uri from that
            // scan; this gives a file Uri and scans nothing.
            Uri uri = Uri.fromFile(file);
            new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(uri));
        }).start();
    }
}
