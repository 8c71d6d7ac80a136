/*
 * Stand-in for the colour-picker library's listener (library not served): told of each colour the
 * user taps in the picker.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
