/*
 * Static helpers with no state of their own. They read and write the default shared preferences,
 * check network, packages and camera, render a view to a bitmap, save bitmaps into one public
 * Pictures subfolder, list saved works, name camera files and format dates. Saving and listing
 * meet through the same folder and the folder-name prefix: getSavedFrames returns only files whose
 * names start with that prefix. Preference writes use apply, so they return before the data
 * reaches disk.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.MyApplication;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.FrameItem;
import evvidex.photoeditor.supersaiyan.dragonball.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: preferences, network, bitmaps, saved works, dates.
 */
public class AppUtils {

    /** Folder under Pictures where the edited photos are saved (the crop screen writes there too). */
    private static final String SAVE_FOLDER = "Goku Super Saiyan Photo Editor";

    private static SharedPreferences prefs(Context context) {
        // Always uses the application context, so no activity is held. Every helper here reads and
        // writes the same default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setAppStarted(boolean started, Context context) {
        saveBoolean(context, "app_started", started);
    }

    public static void updatePermissionFlag(Activity activity, boolean asked) {
        saveBoolean(activity, "permission_asked", asked);
    }

    /** Ads are on until the server data turns them off. */
    public static boolean isAdEnabled(Context context) {
        return prefs(context).getBoolean(AppConstants.PREF_ADS_ENABLED, true);
    }

    /** Counts a click in the "Common_Counter" preference. */
    public static void handleCommonClick(Activity activity) {
        // A missing counter starts at 0, so the first click stores 1.
        saveInt(activity, "Common_Counter", prefs(activity).getInt("Common_Counter", 0) + 1);
    }

    public static Context getThemedContext(Activity activity) {
        return new ContextThemeWrapper(activity, R.style.AppTheme);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both return false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; NameNotFoundException means it isn't
            // installed.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasCamera(Activity activity) {
        // FEATURE_CAMERA_ANY counts front, back or external cameras.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the version couldn't be read.
            return 0;
        }
    }

    public static Typeface getTitleTypeface(Activity activity) {
        // Makes a new Typeface on every call from a file under assets/fonts.
        return Typeface.createFromAsset(activity.getAssets(), "fonts/title.ttf");
    }

    public static Typeface getTextTypeface(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/text.ttf");
    }

    /** Draws the view, at its laid-out size, into a new bitmap; null when it has no size yet. */
    public static Bitmap getBitmapFromView(View view) {
        // A view that was never measured and laid out has size 0; TextActivity.done lays out its
        // label first for this reason.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparency, so an unpainted background stays see-through in a PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The save folder, created when asked and missing. */
    public static String getStoragePath(Activity activity, boolean create) {
        File dir = getSaveFolder();
        // If creating the folder fails, the path is still returned; the write in saveBitmap then
        // fails and returns null.
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File getSaveFolder() {
        // Public Pictures rather than the app's private storage, so the gallery can see the saved
        // works.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
    }

    /**
     * Writes the bitmap as name.format ("png" or "jpg") into the save folder, adds it to the
     * gallery and returns its path, or null when it can't be written.
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name, int quality, String format) {
        // A file that already has this name is overwritten.
        File file = new File(getStoragePath(activity, true), name + "." + format);
        // Any format other than png (in any case) becomes JPEG, so "jpg" and "jpeg" both work;
        // quality only affects JPEG.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returning false also gives null, after the finally block closes the stream.
            if (!bitmap.compress(compressFormat, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        // Reached only after a successful write, so failed saves are never sent to the gallery.
        addToGallery(activity, file);
        return file.getAbsolutePath();
    }

    public static void addToGallery(Activity activity, File file) {
        ((MyApplication) activity.getApplication()).refreshGalleryLogged(file);
    }

    /**
     * The user's works, newest first: the images named after the app ("<app name>_..."), which the
     * magic editor's Save and the idea wall's download write. Working images in the folder stay out.
     */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        File[] files = getSaveFolder().listFiles();
        if (files == null) {
            return items;
        }
        // Newest modification time first; equal times fall back to reverse name order, so the
        // order is the same between calls.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            // The extension check ignores case by using the lower-cased name, but the prefix check
            // uses the original name and is case-sensitive.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && file.getName().startsWith(SAVE_FOLDER + "_") && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameItem item = new FrameItem();
                item.filePath = file.getAbsolutePath();
                items.add(item);
            }
        }
        return items;
    }

    /** A new unique path for the camera to write into; the file itself is not created. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Checking isDirectory first skips mkdirs when the folder exists; no folder and mkdirs
        // returning false means it can't be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The stamp is the time to the second, followed by a counter.
        String stamp = "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_";
        File file;
        int n = 0;
        // The counter grows until it finds an unused name, so two captures in the same second get
        // _0 and _1.
        do {
            file = new File(dir, stamp + n++ + ".jpg");
        } while (file.exists());
        return file;
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter on every call, because SimpleDateFormat objects can't be shared between
        // threads; Locale.US keeps digits and month names fixed.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** The date re-written in toPattern; the date itself when it doesn't match fromPattern. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // parse reads from the start of the string and may ignore trailing text, so only a bad
            // beginning counts as a mismatch.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from the first yyyy-MM-dd date to the second; 0 when either can't be read. */
    public static int daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // UTC has no daylight-saving shifts, so two dates always differ by a whole number of
            // days.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            // toDays truncates toward zero; a to date earlier than from gives a negative count.
            return (int) TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }
}
