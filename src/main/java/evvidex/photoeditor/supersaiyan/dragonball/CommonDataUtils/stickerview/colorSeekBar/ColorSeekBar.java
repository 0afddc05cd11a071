/*
 * Keeps one piece of state, colorBarPosition, which drawing, touch and setColorBarPosition all
 * share. Touches turn the finger's x into a position and pass it to setColorBarPosition, which
 * clamps it, redraws and tells the listener. getColor blends the two COLORS entries around the
 * position, so the thumb's fill matches the gradient under it. The bar is inset by the thumb
 * radius at both ends, so the thumb stays inside the view at 0 and at 100.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours with a thumb. The colours run from cool blue through white (the
 * middle, position 50) to warm orange, so the bar suits a colour temperature. Positions run from
 * 0 to 100; touching or dragging moves the thumb and reports the position and its colour. There
 * is no alpha bar, so the alpha position reported is always 0.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int[] COLORS = {0xFF6F9BFF, 0xFFB5D2FF, 0xFFFFFFFF, 0xFFFFD9A8, 0xFFFFA860};
    private static final int MAX_POSITION = 100;

    private int colorBarPosition = MAX_POSITION / 2;
    private OnColorChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to position (0..100) and reports the colour there. */
    public void setColorBarPosition(int position) {
        // Out-of-range input is clamped, so -10 becomes 0 and 130 becomes 100; the listener is
        // told even when the position has not changed.
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (listener != null) {
            listener.onColorChange(colorBarPosition, 0, getColor());
        }
    }

    /** The colour under the thumb. */
    private int getColor() {
        // Maps the position onto the four spans between the five colours: position 30 gives f =
        // 0.3 * 4 = 1.2, so i = 1 and t = 0.2, a blend one fifth of the way from COLORS[1] to
        // COLORS[2].
        float f = (float) colorBarPosition / MAX_POSITION * (COLORS.length - 1);
        // At position 100 f is 4; capping i at 3 keeps i + 1 inside the array, and t = 1 then
        // gives COLORS[4] exactly.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i];
        int b = COLORS[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        // Linear blend of one channel, rounded: mix(100, 200, 0.25) is 125.
        return Math.round(a + (b - a) * t);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb's diameter plus 4 dp plus padding; at density 2 that is 40 + 8 = 48
        // pixels before padding. resolveSize lets an exact or smaller limit from the parent win.
        int wanted = Math.round(2 * thumbRadius() + 4 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        // A view narrower than the thumb leaves no room for the bar.
        if (right <= left) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = 3 * density;
        // The shader is rebuilt on every draw because its ends depend on the current width.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, cy - half, right, cy + half), half, half, barPaint);

        // With the bar running from 20 to 220 and position 25, the thumb sits at 20 + 200 * 25 /
        // 100 = 70.
        float x = left + (right - left) * colorBarPosition / MAX_POSITION;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, cy, thumbRadius(), thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, cy, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through to pick the colour under the finger
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = barRight() - barLeft();
                if (width > 0) {
                    // With the bar running from 20 to 220, x = 120 gives position 50 and x = 0
                    // gives -10, which setColorBarPosition clamps to 0.
                    float f = (event.getX() - barLeft()) / width;
                    int position = Math.round(f * MAX_POSITION);
                    // Moves that leave the rounded position unchanged are not reported, but a down
                    // always is, so a tap reports even on the current position.
                    if (position != colorBarPosition || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        setColorBarPosition(position);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
