/*
 * Stand-in for the colour-picker library's picker view (library not served): no colour wheel or
 * sliders are drawn; the user picks one of `density` colour swatches (hues spread evenly) in a
 * grid, with an optional preview bar of the picked colour.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /** Wheel types; the swatch grid stands in for all of them. */
    public enum WHEEL_TYPE { FLOWER }

    private final int[] colors;
    private final View[] swatches;
    private final View preview;
    private final OnColorSelectedListener listener;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, boolean showPreview,
            OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        selectedColor = initialColor;
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        int count = Math.max(1, density);
        colors = new int[count];
        swatches = new View[count];
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(Math.min(count, 6));
        for (int i = 0; i < count; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / count, 1f, 1f});
            final int index = i;
            swatches[i] = new View(context);
            swatches[i].setOnClickListener(v -> select(index));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(40);
            params.height = dp(40);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            grid.addView(swatches[i], params);
        }
        addView(grid);

        preview = showPreview ? new View(context) : null;
        if (preview != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(24));
            params.topMargin = dp(8);
            addView(preview, params);
        }
        refresh();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void select(int index) {
        selectedColor = colors[index];
        refresh();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
    }

    /** Outlines the swatch of the picked colour and paints the preview. */
    private void refresh() {
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colors[i]);
            if (colors[i] == selectedColor) {
                shape.setStroke(dp(3), Color.DKGRAY);
            }
            swatches[i].setBackground(shape);
        }
        if (preview != null) {
            preview.setBackgroundColor(selectedColor);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
