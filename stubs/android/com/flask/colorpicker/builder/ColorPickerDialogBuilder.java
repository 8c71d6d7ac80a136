/*
 * Stand-in for the colour-picker library's dialog builder (library not served): builds a plain
 * AlertDialog around the swatch picker of ColorPickerView; no colour wheel, lightness or alpha sliders.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Stores each setting and returns itself so calls can be chained; build() makes a new picker each
 * time. Unlike the library, which uses density and wheelType to draw a wheel of that type and
 * fineness, this stub uses density only as the number of swatches and ignores wheelType.
 */
public class ColorPickerDialogBuilder {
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

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The colour picked until the user taps a swatch. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The swatch grid stands in for every wheel type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of colours offered. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** Shows a preview bar of the picked colour. */
    public ColorPickerDialogBuilder showColorPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context, initialColor, density, showPreview, selectedListener);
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
