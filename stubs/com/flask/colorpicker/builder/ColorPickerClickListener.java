/*
 * Stand-in for the QuadFlask colour picker's ColorPickerClickListener (not served here): the
 * dialog's positive button, given the picked colour and the dialog's colour list.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
