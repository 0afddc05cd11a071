/*
 * Makes MediaScannerConnection.scanFile call its listener at once, in the same call, with one
 * callback per path in array order and a file Uri built from that path. Code that waits for a scan
 * to finish therefore goes on without delay.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the device's media scanner, which Robolectric never answers: each scanned path is
 * reported back at once with the file's Uri.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // A null listener has nothing to notify, so no path is reported.
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
