/*
 * Sends debug and error messages to Android's Log, falling back to one fixed tag when none is
 * given. The exception methods pass the exception itself, so its stack trace is printed with the
 * message.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.util.Log;

/**
 * Static logging used by every screen: messages under a tag, and exceptions with their stack.
 */
public class Logger {

    private static final String DEFAULT_TAG = "PhotoEditor";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.e(DEFAULT_TAG, String.valueOf(e), e);
    }

    /**
     * Logs the exception under the activity's class name and the given message.
     */
    public static void logException(Activity activity, String message, Exception e) {
        String tag = activity == null ? DEFAULT_TAG : activity.getClass().getSimpleName();
        Log.e(tag, String.valueOf(message), e);
    }
}
