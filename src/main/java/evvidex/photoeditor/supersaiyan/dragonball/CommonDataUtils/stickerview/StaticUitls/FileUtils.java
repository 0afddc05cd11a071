/*
 * Turns an image Uri from a picker into a file path, either straight from a file Uri or by asking
 * the content resolver for the media DATA column.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path.
 */
public class FileUtils {

    /**
     * A file Uri gives its path; a content Uri the media store's DATA column, or null.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme check ignores case; a file Uri needs no lookup.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Any failure, such as a provider without that column, is logged and returns null, the
            // same as an empty cursor.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                // Closed on every path, including the early return of the found value.
                cursor.close();
            }
        }
        return null;
    }
}
