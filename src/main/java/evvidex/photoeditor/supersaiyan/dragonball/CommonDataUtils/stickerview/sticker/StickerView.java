/*
 * Keeps all placement, scale and rotation in one Matrix, which drawing, hit tests and gestures all
 * read and change. place() sets the first matrix once both a bitmap and a view size exist, and the
 * placed flag stops later calls from undoing the user's changes. Touch moves through NONE, DRAG,
 * ZOOM and DELETE: a down on the control arms delete, a down on the bitmap drags, a second finger
 * zooms and lifting it drags again. The listener hears edit requests and delete taps, while inEdit
 * is changed only through setInEdit.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker: a view (usually as large as its parent) that shows a bitmap, first centred and at
 * most half the view's size. One finger moves the bitmap, two fingers scale and rotate it. In edit
 * mode a frame is drawn round the bitmap with a delete control, a square on its top-left corner.
 * Touches that miss the bitmap (and the control) are not taken, so they reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        /** The delete control was tapped while in edit. */
        void onDeleteClick();

        /** The bitmap of a sticker not in edit was touched. */
        void onEdit(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * A snapshot taken when a pinch starts. Each move rebuilds matrix from it with the total scale
     * and angle since then, so changes do not compound from move to move.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * Set once place() has run, so later calls leave the user's moves alone; setBitmap clears it
     * to place a new bitmap afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    private int mode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle;
    private final float[] pivot = new float[2];

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteSize;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The drawn control is 24 dp square, but onDeleteControl accepts touches within 0.75 of
        // this from the corner, a 36 dp square.
        deleteSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Centres the bitmap, scaled down to at most half the view, once the view has a size. */
    private void place() {
        if (bitmap == null || placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Never enlarges. An 800x600 bitmap in a 1000x1000 view gets min(500/800, 500/600) =
        // 0.625, becoming 500x375 placed at (250, 312.5), while a 200x100 bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bw, getHeight() / 2f / bh));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            // The frame joins the four mapped corners, so it follows rotation instead of staying
            // an upright box.
            float[] c = corners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);

            float half = deleteSize / 2;
            deletePaint.setStyle(Paint.Style.FILL);
            deletePaint.setColor(0xFFE53935);
            // The control stays upright and centred on the mapped top-left corner, whatever the
            // rotation.
            canvas.drawRect(c[0] - half, c[1] - half, c[0] + half, c[1] + half, deletePaint);
            deletePaint.setColor(Color.WHITE);
            float arm = half / 2;
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, deletePaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, deletePaint);
        }
    }

    private boolean onDeleteControl(float x, float y) {
        float[] c = corners();
        return Math.abs(x - c[0]) <= deleteSize * 0.75f && Math.abs(y - c[1]) <= deleteSize * 0.75f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Inversion fails when the matrix is singular, for example at scale 0, and such a bitmap
        // cannot be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        // Mapping the touch back into bitmap coordinates tests the rotated bitmap itself, not its
        // bounding box: with scale 0.5 and offset (100, 100), a touch at (150, 130) maps to (100,
        // 60).
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The control is tested first, so where it overlaps the bitmap's corner a touch
                // deletes rather than drags.
                if (inEdit && onDeleteControl(x, y)) {
                    mode = DELETE;
                } else if (onBitmap(x, y)) {
                    // A sticker not in edit reports the touch and still starts dragging in the
                    // same gesture.
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                    mode = DRAG;
                    lastX = x;
                    lastY = y;
                } else {
                    mode = NONE;
                    // Returning false on the down gives up the whole gesture, so the touch can
                    // reach the views below.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // In DELETE or NONE a second finger is ignored; a third finger during ZOOM
                // restarts the pinch from the current matrix.
                if (mode == DRAG || mode == ZOOM) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMatrix.set(matrix);
                    float[] c = corners();
                    // Corners 0 and 2 (top-left and bottom-right) are opposite, so their midpoint
                    // is the bitmap's centre even when it is rotated.
                    pivot[0] = (c[0] + c[4]) / 2;
                    pivot[1] = (c[1] + c[5]) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 1f) {
                    // Fingers 100 pixels apart at the start and 150 now give scale 1.5, and a line
                    // between them turned from 0 to 30 degrees rotates the bitmap 30 degrees about
                    // the pivot. The startDistance test keeps this ratio from dividing by nearly
                    // zero.
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, pivot[0], pivot[1]);
                    matrix.postRotate(angle(event) - startAngle, pivot[0], pivot[1]);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    // Dragging goes on with the finger that stays down.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // Taking the remaining finger's position keeps the next move from jumping by
                    // the distance between the two fingers.
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    mode = DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The delete fires only when the finger lifts while still on the control, so
                // sliding off cancels it.
                if (mode == DELETE && onDeleteControl(x, y) && operationListener != null) {
                    operationListener.onDeleteClick();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180..180 degrees; crossing that edge, say from 170 to -170, gives a change
        // of -340, the same turn as +20.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
