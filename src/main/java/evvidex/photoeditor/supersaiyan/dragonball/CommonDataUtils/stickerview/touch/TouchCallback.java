/*
 * MultiTouchListener calls it with every event, before it moves or scales the view.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event that a MultiTouchListener handles.
 */
public interface TouchCallback {
    void onTouchEvent(View view, MotionEvent event);
}
