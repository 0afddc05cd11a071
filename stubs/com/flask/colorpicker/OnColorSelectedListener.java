/*
 * Stand-in for the QuadFlask colour picker's OnColorSelectedListener (not served here): told when
 * the finger is lifted on a colour.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
