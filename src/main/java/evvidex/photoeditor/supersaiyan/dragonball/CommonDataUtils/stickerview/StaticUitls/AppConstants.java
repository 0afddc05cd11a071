/*
 * Keeps request codes, preference keys and the busy message in one place so every screen uses the
 * same values.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes, preference keys and fixed messages shared by the screens.
 */
public class AppConstants {

    /**
     * The same text as BaseActivity's progress dialog.
     */
    public static final String CLICK_BLOCKED_MESSAGE = "Please wait...";

    // Permission and activity request codes; each must differ from the others.
    public static final int PERMISSIONS = 101;
    public static final int STORAGE_PERMISSION_REQUEST = 102;
    public static final int ACCESS_REQUEST = 103;
    public static final int REQUEST_IDEAS = 104;
    public static final int REQUEST_CAMERA = 105;
    public static final int REQUEST_GALLERY = 106;
    public static final int REQUEST_MY_WORKS = 107;
    public static final int REQUEST_SHARE = 108;

    /**
     * Keys in the default shared preferences read through AppUtils; PREF_ADS_ENABLED is read by
     * isAdEnabled, where a missing key means ads are on.
     */
    public static final String PREF_SERVICE_UNAVAILABLE = "service_unavailable";
    public static final String PREF_ADS_ENABLED = "ads_enabled";

    // Settings that point the remote lists at a server; the URL written in each screen is the default.
    public static final String PREF_MORE_APPS_URL = "more_apps_url";
    public static final String PREF_EXIT_APPS_URL = "exit_apps_url";
    public static final String PREF_IDEA_URL = "idea_url";
}
