/*
 * Builds intents that send a saved image, open the app's store page or store search, and share the
 * store link. Both image shares go through createImageIntent, which turns the file path into a
 * FileProvider content URI and grants read access. They differ only in whether a set package or a
 * chooser picks the receiver. The store methods go through openStore, which tries a market: URI
 * first and falls back to a web URL.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sharing of saved images and the store links of the app.
 */
public class ShareUtils {

    /** Folder (ending in "/") where the sticker assets are copied; set when the application starts. */
    public static String storagePath;

    public static String keyword1 = "photo editor";
    public static String keyword2 = "stickers";
    public static String keyword3 = "photo frames";

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Sends the image at path to the app of targetPackage. Both shares are started for a result,
     * so the caller's onActivityResult runs when the user comes back.
     */
    public static void shareImage(Activity activity, String path, String appName, String targetPackage) {
        Intent intent = createImageIntent(activity, path, appName);
        // If no activity in targetPackage accepts the intent, startActivityForResult throws
        // ActivityNotFoundException to the caller.
        intent.setPackage(targetPackage);
        activity.startActivityForResult(intent, AppConstants.REQUEST_SHARE);
    }

    /**
     * Sends the image at path through the system chooser titled title.
     */
    public static void shareImageChooser(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(createImageIntent(activity, path, title), title), AppConstants.REQUEST_SHARE);
    }

    private static Intent createImageIntent(Activity activity, String path, String subject) {
        // The authority is the package name plus ".provider", so it has to match a FileProvider
        // declared with that authority whose paths cover the file; FileProvider throws
        // IllegalArgumentException for a file outside them.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openMoreApps(Activity activity) {
        openStore(activity, "market://search?q=pub:" + activity.getPackageName(),
                "https://play.google.com/store/search?q=" + activity.getPackageName());
    }

    public static void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(), STORE_URL + activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /** Opens the store app, or the web page when no store app is installed. */
    private static void openStore(Activity activity, String marketUri, String webUrl) {
        try {
            // Only a store app handles the market: scheme. With none installed the call throws
            // ActivityNotFoundException and the web address opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
