/*
 * Stand-in for the QuadFlask colour picker's OnColorChangedListener (not served here): told each
 * time the finger moves onto another colour.
 */
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
