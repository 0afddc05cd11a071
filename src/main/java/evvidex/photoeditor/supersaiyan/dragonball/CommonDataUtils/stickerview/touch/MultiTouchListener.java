/*
 * Hands each event to the callback, then to a small state machine. A down records the raw finger
 * position and the view's translation, and each move adds the raw distance moved since then to
 * that translation. A second finger switches to scaling until a finger lifts. After a lift the
 * rebase flag makes the next move re-record the start, so dragging goes on without a jump.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the touched view be moved with one finger (translationX/Y) and pinch-scaled with two
 * (scaleX/Y, between 0.2 and 10). Every event is handed to the callback first, and all are taken.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    private final TouchCallback callback;
    /**
     * Raw screen coordinates are used because the view itself moves, and coordinates local to it
     * would shift with every translation.
     */
    private float downRawX, downRawY;
    private float downTranslationX, downTranslationY;
    private float startDistance;
    private boolean scaling;
    private boolean rebase;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) {
            callback.onTouchEvent(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event);
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    // Only the second finger starts scaling, and only when the fingers are more
                    // than 1 pixel apart, since that distance is divided by later.
                    scaling = startDistance > 1f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    // The distance is in the view's own (scaled) coordinates, so the new scale is
                    // the current one times the change of that distance.
                    float d = distance(event);
                    float scale = view.getScaleX() * d / startDistance;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (!scaling) {
                    if (rebase) {
                        startDrag(view, event);
                    } else {
                        // After a down at raw x 300 with translation 20, a move to raw x 350 sets
                        // the translation to 70.
                        view.setTranslationX(downTranslationX + event.getRawX() - downRawX);
                        view.setTranslationY(downTranslationY + event.getRawY() - downRawY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may not be the first one: the drag starts afresh on the next move.
                if (event.getPointerCount() <= 2) {
                    scaling = false;
                    rebase = true;
                }
                break;
            default:
                break;
        }
        // Returning true keeps every event of the gesture coming to this listener.
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downTranslationX = view.getTranslationX();
        downTranslationY = view.getTranslationY();
        rebase = false;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
