/*
 * Collects finger strokes as paths. Each path keeps the paints built from the brush that was
 * current when the stroke began, and every invalidate redraws all of them. A touch down starts a
 * stroke, moves extend it with quadratic curves through midpoints, and lifting the finger ends it;
 * undo and clearAll edit the stroke list. The lock is static, so changing it affects every overlay
 * at once.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view laid over the photo on which the finger draws with the chosen brush. While
 * drawingLocked is true, or before a brush is chosen, it takes no touches, so they reach the views
 * below. Strokes stay drawn after locking.
 */
public class OverlayBrushView extends View {

    /** Shared by every overlay; starts locked until a brush is picked. */
    public static boolean drawingLocked = true;

    /**
     * A path together with the paints it is drawn with, in order; NEON strokes carry two paints.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint[] paints;

        Stroke(Paint[] paints) {
            this.paints = paints;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private BrushEffectManager.Brush brush;
    /**
     * The stroke still under the finger, or null between gestures; moves that arrive while it is
     * null are ignored.
     */
    private Stroke current;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    /**
     * Pixels per dp, read once, used to turn brush widths into stroke widths.
     */
    private final float density;

    public OverlayBrushView(Context context) {
        this(context, null);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayBrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // Blur mask filters are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Selects the brush for the next strokes; strokes already drawn keep theirs. */
    public void setBrushResFoundMap(BrushEffectManager.Brush brush) {
        this.brush = brush;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            // Removing the last stroke can also remove one still being drawn. current is cleared
            // so later moves don't extend a path that is no longer in the list.
            strokes.remove(strokes.size() - 1);
            current = null;
            invalidate();
        }
    }

    /** Removes every stroke. */
    public void clearAll() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes draw in list order, so later ones cover earlier ones. Within a stroke, paints
        // draw in array order, which puts the NEON white core over its glow.
        for (Stroke stroke : strokes) {
            for (Paint paint : stroke.paints) {
                canvas.drawPath(stroke.path, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on touch down means this view gets no later events from that gesture.
        if (drawingLocked || brush == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once drawing has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                current = new Stroke(paintsFor(brush));
                current.path.moveTo(x, y);
                // Added to the list right away, so the stroke shows while it is being drawn.
                strokes.add(current);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Curves to the midpoint between the last and the new point, using the last
                    // point as control. Example: last (10,10) and a touch at (20,30) give control
                    // (10,10) and end (15,20), which smooths the corners.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    // A tap without moving still leaves a dot.
                    current.path.lineTo(x == lastX && y == lastY ? x + 0.5f : x, y);
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps what has been drawn so far but stops extending it.
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private Paint[] paintsFor(BrushEffectManager.Brush b) {
        // Example: a 10dp brush on a density-3 screen gives 30px.
        float width = b.widthDp * density;
        Paint main = strokePaint(b.color, width);
        switch (b.style) {
            case GLOW:
                // The blur radius is half the width, so a 30px GLOW line blurs by 15px.
                main.setMaskFilter(new BlurMaskFilter(width / 2, BlurMaskFilter.Blur.NORMAL));
                return new Paint[]{main};
            case NEON:
                main.setMaskFilter(new BlurMaskFilter(width / 2, BlurMaskFilter.Blur.NORMAL));
                // The white core is a third of the width and has no blur, drawn on top of the
                // blurred colour.
                return new Paint[]{main, strokePaint(Color.WHITE, width / 3)};
            case DASHED:
                // Dashes are two widths long with gaps of one and a half widths, so an 8px line
                // draws 16px on and 12px off.
                main.setPathEffect(new DashPathEffect(new float[]{width * 2, width * 1.5f}, 0));
                return new Paint[]{main};
            case DOTTED:
                // An almost zero-length dash with round caps draws one dot of the stroke width
                // every two widths.
                main.setPathEffect(new DashPathEffect(new float[]{0.1f, width * 2}, 0));
                return new Paint[]{main};
            default:
                return new Paint[]{main};
        }
    }

    private static Paint strokePaint(int color, float width) {
        // Round caps and joins give line ends, corners and the DOTTED dots their round shape.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }
}
