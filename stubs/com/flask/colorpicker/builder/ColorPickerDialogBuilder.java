/*
 * Stand-in for the QuadFlask colour picker's ColorPickerDialogBuilder (not served here): builds
 * an AlertDialog holding a ColorPickerView. The positive button hands the picked colour (the
 * initial colour until one is touched) and the colour list (this stand-in has a single colour
 * slot, so the list holds just that colour) to the ColorPickerClickListener. The alpha and
 * lightness sliders, the colour edit field and the preview are accepted but not shown.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(pickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(frame);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        pickerView.addOnColorChangedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = pickerView.getSelectedColor();
                onClickListener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean show) {
        return this;
    }

    /**
     * Ignored here, whereas the library's builder sets the text colour of the colour edit field
     * with it.
     */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
