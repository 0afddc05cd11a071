/*
 * Keeps three matrices: baseMatrix for the fit, zoomMatrix for the user's zoom and pan, and
 * drawMatrix, their product, which apply() sets on the view. Every change to either of the first
 * two ends in apply(), so the view always shows the current product. A pre-draw listener watches
 * for a new drawable or size. Pinch goes through a ScaleGestureDetector, and one-finger panning is
 * handled in onTouch.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 5x) and, while zoomed, one-finger dragging. The image view
 * is switched to ScaleType.MATRIX; its matrix is the fit for the chosen scale type (FIT_CENTER by
 * default; CENTER_INSIDE, CENTER and CENTER_CROP are also followed) times the user's zoom. The fit
 * is worked out again when the view's size or drawable changes, and a new drawable starts unzoomed.
 * The constructor sets itself as the view's touch listener; it is a View.OnTouchListener, so it can
 * also be passed to setOnTouchListener.
 */
public class ImageZoomAttacher implements View.OnTouchListener {

    private static final float MAX_ZOOM = 5f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds zoom and pan in view coordinates. It is only ever scaled uniformly and translated, so
     * its x scale is the zoom.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Drawable lastDrawable;
    /**
     * What update() last fitted, so onPreDraw can tell when the drawable or the size has changed.
     */
    private int lastWidth, lastHeight;
    private float lastX, lastY;
    private boolean dragging;

    public ImageZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float zoom = currentZoom();
                        float factor = detector.getScaleFactor();
                        // The factor is limited so the zoom stays within 1..5. At zoom 4 a factor
                        // of 1.5 is cut to 1.25, giving 5; at zoom 1 a factor of 0.8 is raised to
                        // 1.
                        factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, factor));
                        // Scaling about the gesture's focus keeps the point between the fingers
                        // fixed on screen.
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A new drawable or view size gets a new fit.
                if (imageView.getDrawable() != lastDrawable) {
                    // The zoom is cleared first, so a new image never opens at the old zoom.
                    resetScale();
                    update();
                } else if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
                    update();
                }
                // Returning true lets the pending draw go ahead with the new matrix.
                return true;
            }
        });
        // If the view has no size yet, vw and vh are not positive and the fit stays the identity
        // until a pre-draw sees a size.
        update();
    }

    /** The fit used under the zoom; MATRIX is ignored, since the view always uses the matrix. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    /** Back to no zoom. */
    public void resetScale() {
        zoomMatrix.reset();
        apply();
    }

    /** Works the fit out again for the current drawable and view size. */
    public void update() {
        Drawable d = imageView.getDrawable();
        lastDrawable = d;
        lastWidth = imageView.getWidth();
        lastHeight = imageView.getHeight();
        baseMatrix.reset();
        // Only the area inside the padding is used for the fit.
        float vw = lastWidth - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = lastHeight - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Take a 1000x500 drawable in a 400x400 area. FIT_CENTER, and any type not named here,
            // takes min(0.4, 0.8) = 0.4, giving 400x200 moved down 100. CENTER_CROP takes 0.8,
            // giving 800x400 moved left 200. CENTER_INSIDE matches FIT_CENTER here but never
            // enlarges.
            float scale;
            if (scaleType == ImageView.ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                scale = Math.max(vw / dw, vh / dh);
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(1f, Math.min(vw / dw, vh / dh));
            } else {
                scale = Math.min(vw / dw, vh / dh);
            }
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including those the switch below also handles.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The drag starts afresh once one finger is left.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Panning works only while zoomed in; at zoom 1 the image stays at its fit.
                    if (dragging && currentZoom() > 1f) {
                        zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        apply();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    // Set only after the position is recorded, so the first one-finger move after
                    // a pinch just records it.
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Taking every event keeps the whole gesture with this listener.
        return true;
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so focus points and pans are in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
