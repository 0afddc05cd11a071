/*
 * Stand-in for the QuadFlask colour picker's ColorPickerView (not served here). Instead of a
 * wheel it draws a grid of swatches: `density` hues across, in a light, a full and a dark row,
 * with a row of greys from white to black below. Touching a swatch picks its colour; the picked
 * swatch is ringed. FLOWER draws round swatches, CIRCLE square ones.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int ROWS = 4;

    private int density = 10;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int selectedColor = Color.WHITE;
    private final List<OnColorChangedListener> changedListeners = new ArrayList<OnColorChangedListener>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<OnColorSelectedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /**
     * The library's view moves its selection to the nearest wheel colour, but here a swatch is
     * ringed only when its colour equals this exactly.
     */
    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    /** The colour of the swatch in column col (0..density-1) and row row (0..3). */
    private int getSwatchColor(int col, int row) {
        if (row == ROWS - 1) {
            int grey = 255 - Math.round(255f * col / (density - 1));
            return Color.rgb(grey, grey, grey);
        }
        float hue = 360f * col / density;
        float[] hsv = {hue, row == 0 ? 0.45f : 1f, row == 2 ? 0.6f : 1f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(300 * getResources().getDisplayMetrics().density);
        }
        int height = resolveSize(width * ROWS / density, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = (float) getWidth() / density;
        float cellH = (float) getHeight() / ROWS;
        float radius = Math.min(cellW, cellH) * 0.42f;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < density; col++) {
                int color = getSwatchColor(col, row);
                float cx = (col + 0.5f) * cellW;
                float cy = (row + 0.5f) * cellH;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                if (wheelType == WHEEL_TYPE.FLOWER) {
                    canvas.drawCircle(cx, cy, radius, paint);
                } else {
                    canvas.drawRect(col * cellW, row * cellH, (col + 1) * cellW, (row + 1) * cellH, paint);
                }
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(radius * 0.2f);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(cx, cy, radius * 0.8f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return true;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            int col = clamp((int) (event.getX() * density / getWidth()), density - 1);
            int row = clamp((int) (event.getY() * ROWS / getHeight()), ROWS - 1);
            int color = getSwatchColor(col, row);
            if (color != selectedColor) {
                selectedColor = color;
                for (OnColorChangedListener l : changedListeners) {
                    l.onColorChanged(color);
                }
                invalidate();
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener l : selectedListeners) {
                l.onColorSelected(selectedColor);
            }
        }
        return true;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
