/*
 * Keeps one shared deadline so a second back press within the window can be detected.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * A single timer for "press back again": active from start(ms) until that time has passed.
 */
public class ExitTimer {

    private static long activeUntil = 0L;

    public static boolean isActive() {
        // uptimeMillis doesn't jump when the wall clock changes; before any start, the deadline of
        // 0 makes this false.
        return SystemClock.uptimeMillis() < activeUntil;
    }

    public static void start(long ms) {
        activeUntil = SystemClock.uptimeMillis() + ms;
    }
}
