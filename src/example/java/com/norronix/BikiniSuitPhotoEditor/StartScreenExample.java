/*
 * Runs the start activity under Robolectric while a ServerStandIn serves the data folder named by
 * the server.stub system property. It waits until the custom ad view is visible, then lays the
 * whole window out at 480 by 800. It then prints the visible texts and renders the same layout
 * into a PNG.
 */
package com.norronix.BikiniSuitPhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The README's start command: starts the server stand-in with the example data of stubs/server,
 * launches the start screen under Robolectric, prints what it shows and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenExample {
    @Test
    public void showStartScreen() throws Exception {
        // Try-with-resources keeps the server running until the screenshot is written. Without the
        // server.stub property, Paths.get gets null and throws a NullPointerException.
        try (ServerStandIn server = new ServerStandIn(Paths.get(System.getProperty("server.stub"), "data"))) {
            BikiniSuit_StartActivity activity = Robolectric.buildActivity(BikiniSuit_StartActivity.class).setup().get();
            View customAd = activity.findViewById(R.id.custom_Ad_TextView_Start);
            // Blocks until the custom ad is visible, so both the printout and the screenshot
            // include it.
            ServerStandIn.idleUntil(() -> customAd.getVisibility() == View.VISIBLE);
            View root = activity.getWindow().getDecorView();
            // Measured and laid out at exactly the bitmap's size, so drawing fills the bitmap with
            // the same geometry.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("Start screen shows:");
            print(root);
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        }
    }

    /**
     * Walks the tree depth first in child order. An invisible or gone view is skipped together
     * with its whole subtree, and a TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
