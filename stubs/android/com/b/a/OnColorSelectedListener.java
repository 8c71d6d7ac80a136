/*
 * Stand-in for the colour-picker library's listener (library not served): told of each colour the
 * user taps in the picker.
 */
package com.b.a;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
