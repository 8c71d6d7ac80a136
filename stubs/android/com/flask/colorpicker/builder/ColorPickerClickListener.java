/*
 * Stand-in for the colour-picker library's positive-button listener (library not served): gets the
 * picked colour and the colours of the picker (this picker holds one).
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
