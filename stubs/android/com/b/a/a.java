/*
 * Stand-in for the colour-picker library's dialog builder (library not served): builds a plain
 * AlertDialog around the swatch picker of c_2; no colour wheel, lightness or alpha sliders.
 */
package com.b.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

public class a {

    /** The builder. */
    public static class b {
        private final Context context;
        private String title;
        private int initialColor = Color.WHITE;
        private int density = 12;
        private boolean showPreview;
        private OnColorSelectedListener selectedListener;
        private String positiveText;
        private ColorPickerClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        private b(Context context) {
            this.context = context;
        }

        public static b a(Context context) {
            return new b(context);
        }

        public b a(String title) {
            this.title = title;
            return this;
        }

        /** The colour picked until the user taps a swatch. */
        public b a(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        /** Wheel type; the swatch grid stands in for every type. */
        public b a(c_2.a wheelType) {
            return this;
        }

        /** Number of colours offered. */
        public b b(int density) {
            this.density = density;
            return this;
        }

        /** Shows a preview bar of the picked colour. */
        public b a(boolean showPreview) {
            this.showPreview = showPreview;
            return this;
        }

        public b a(OnColorSelectedListener listener) {
            this.selectedListener = listener;
            return this;
        }

        public b a(String text, ColorPickerClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public b a(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog a() {
            final c_2 picker = new c_2(context, initialColor, density, showPreview, selectedListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(picker);
            if (title != null) {
                builder.setTitle(title);
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (dialog, which) -> {
                    int color = picker.getSelectedColor();
                    positiveListener.onClick(dialog, color, new Integer[]{color});
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            return builder.create();
        }
    }
}
