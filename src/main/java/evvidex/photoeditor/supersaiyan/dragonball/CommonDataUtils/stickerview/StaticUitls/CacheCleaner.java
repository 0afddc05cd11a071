/*
 * Empties the app's private cache folder recursively and keeps the folder itself.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;

import java.io.File;

/**
 * Deletes the app's cache folder contents.
 */
public class CacheCleaner {

    public static void clearCache(Activity activity) {
        deleteContents(activity.getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null when the path isn't a readable directory, which ends the
        // recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first because File.delete can't remove a non-empty
                // directory; a file that can't be deleted is left in place.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
