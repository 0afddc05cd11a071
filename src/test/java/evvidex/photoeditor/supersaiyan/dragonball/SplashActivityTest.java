/*
 * Exercises SplashActivity's home-screen features: picking a photo from the gallery or the camera
 * into Edit_photo, store links from the menu and icons, the ideas dialog, saved photos, the
 * more-apps row, back and offline behaviour, and the daily cache check. setUp grants permissions,
 * starts a StubServer over the stubs folder and saves its more-apps URL in preferences before any
 * activity exists; tearDown stops the server. Each test starts the activity, acts through clicks
 * that drain the main looper, and reads back the intents recorded by the activity's shadow.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.Edit_photo;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.ExitMoreApp;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MyWorksActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.SplashActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.Idea.ideaGrid;
import stubserver.StubServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, through SplashActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Prefix of the store's web page for an app; tests append the package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    private StubServer server;

    /** The media store as a gallery app's content Uri reaches it: one image, its DATA column. */
    public static class MediaStub extends ContentProvider {
        /**
         * Must be set before the activity queries. Every query returns a single row holding this
         * path, whatever Uri or selection is asked for.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only the DATA column is offered, and the gallery test expects exactly this value to
            // reach the editor as image_uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Insert, delete and update do nothing, because the tests only ever read.
         */
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        server = StubServer.start(new File("stubs/server-data"));
        // Saved before any start, so the more-apps list comes from the stub server.
        AppUtils.saveString(app, AppConstants.PREF_MORE_APPS_URL, server.baseUrl() + "moreapps/list.php");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity start(Intent intent) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // setup() followed by idle leaves launch-time posts and toasts already processed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start, then one row of the pick-photo dialog. */
    private void pick(SplashActivity activity, int row) {
        click(activity.findViewById(R.id.imgStart));
        // Tapping Start opens the pick-photo dialog, which is then the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(row));
    }

    private String editorPath(ShadowActivity shadow) {
        Intent editor = shadow.getNextStartedActivity();
        // Fails unless the next intent started opens Edit_photo, then returns the path handed to
        // it.
        assertEquals(Edit_photo.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("image_uri");
    }

    @Test
    public void startThenGalleryOpensEditorWithPicturePath() throws Exception {
        // A real 4x4 PNG, so the path the stub reports names a file that exists.
        MediaStub.path = TestSupport.writePng(new File(app.getFilesDir(), "gallery.png"), 4, 4, 0xFF00FF00).getPath();
        Robolectric.setupContentProvider(MediaStub.class, "media");
        SplashActivity activity = start(null);
        pick(activity, R.id.ll_select_from_gallery);
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery was started for a result. RESULT_OK with a content Uri makes the activity
        // query MediaStub and pass the DATA path on.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(MediaStub.path, editorPath(shadow));
    }

    @Test
    public void galleryUriOfNoFileShowsMessage() {
        SplashActivity activity = start(null);
        pick(activity, R.id.ll_select_from_gallery);
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivity();
        // A file Uri with nothing behind it: the activity must show a toast and start nothing.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraWritesIntoNewFileThroughProviderAndOpensEditor() throws Exception {
        // The camera feature is declared present so the camera row reaches the capture intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        TestSupport.alignExternalStorage();
        SplashActivity activity = start(null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pick(activity, R.id.ll_select_from_camera);
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivity();
        // A cancelled capture leaves no file behind and opens nothing.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Counts files named IMG_ in Pictures; zero shows the cancelled capture left none behind.
        assertEquals(0, pictures.list((dir, name) -> name.startsWith("IMG_")).length);
        assertNull(shadow.getNextStartedActivity());

        pick(activity, R.id.ll_select_from_camera);
        camera = shadow.getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The capture target is read from the output extra. One byte is written through the
        // content resolver, as a camera app would write, so the file exists when RESULT_OK
        // arrives.
        Uri output = camera.getParcelableExtra("output");
        OutputStream out = app.getContentResolver().openOutputStream(output);
        out.write(1);
        out.close();
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        File file = new File(editorPath(shadow));
        assertTrue(file.exists());
        // The Uri given to the camera must be the FileProvider Uri of the very file then passed to
        // the editor.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file), output);

        // A later gallery pick with no file behind it does not open the camera's photo again.
        pick(activity, R.id.ll_select_from_gallery);
        // No provider answers this authority, so no file path can be found for the Uri.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.cloud/7")));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void noCameraShowsMessage() {
        // Without the camera feature, the camera row only shows a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        SplashActivity activity = start(null);
        pick(activity, R.id.ll_select_from_camera);
        assertEquals(app.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Menu, then the item at index of the popup list. */
    private Intent menu(SplashActivity activity, int index) {
        click(activity.findViewById(R.id.imgMenu));
        // The menu is a popup window, and its ListView is found by searching the popup's view
        // tree.
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        // performItemClick with a null view still reaches the list's item-click listener at that
        // position.
        list.performItemClick(null, index, list.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when none exists; the
        // loop condition stops at once on a view that is not a ViewGroup.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void menuSharesStoreLinkRatesAndOpensMoreApps() {
        SplashActivity activity = start(null);
        // Item 0 shares a chooser whose text is the store page for this package.
        Intent share = menu(activity, 0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE + app.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));

        // Item 1 opens the market details Uri for this package.
        assertEquals("market://details?id=" + app.getPackageName(), menu(activity, 1).getDataString());
        // With activity checking on, starting an intent that nothing resolves throws. The rate
        // item then falls back: it records no intent and shows the toast.
        shadowOf(app).checkActivities(true);
        assertNull(menu(activity, 1));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // Turned off again, so the next menu item's intent is recorded without needing a
        // resolvable activity.
        shadowOf(app).checkActivities(false);

        // Item 2 opens a market search for the publisher.
        assertEquals("market://search?q=pub:" + app.getPackageName(), menu(activity, 2).getDataString());
    }

    @Test
    public void layoutIconsRateShareAndOpenMoreApps() {
        SplashActivity activity = start(null);
        click(activity.findViewById(R.id.img_rate_us));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating also stores -1 under app_open_count.
        assertEquals(-1, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("app_open_count", 0));
        click(activity.findViewById(R.id.img_more_app));
        assertEquals("market://search?q=pub:" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        ArrayList<View> share = new ArrayList<>();
        // The share icon is found by its content description, since no id is used for it here.
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(share.get(0));
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE + app.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ideasButtonOpensDialogWhoseRowsStartIdeaGrid() {
        SplashActivity activity = start(null);
        int[] rows = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] paths = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < rows.length; i++) {
            click(activity.findViewById(R.id.img_ideas));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            click(dialog.findViewById(rows[i]));
            Intent grid = shadowOf(activity).getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), grid.getComponent().getClassName());
            assertEquals(paths[i], grid.getStringExtra("url_path"));
        }
    }

    @Test
    public void savedPhotosAsksPermissionThenOpensMyWorks() {
        shadowOf(app).denyPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        SplashActivity activity = start(null);
        click(activity.findViewById(R.id.imgSavedPhoto));
        // Because permissions are denied, the request shows up as a started
        // ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The grant is applied to the shadow and then delivered by hand; 0 is PERMISSION_GRANTED
        // for each of the three permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        assertEquals(MyWorksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsRowFilledFromServerAndTapOpensStorePage() throws Exception {
        SplashActivity activity = start(null);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row fills asynchronously from the stub list, so the test polls until a child exists.
        // The list has four entries, and tapping the second opens its store page.
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 10000);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Sketch Maker", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAdvertising).getVisibility());
        click(list.getChildAt(1));
        assertEquals(STORE + "com.example.app2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensExitScreenWhenOnline() {
        SplashActivity activity = start(null);
        // Online, Back opens the exit screen and finishes the splash.
        activity.onBackPressed();
        assertEquals(ExitMoreApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsToastHidesLabelAndBackLeaves() {
        // A null active network makes the device read as offline from launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity activity = start(null);
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tvAdvertising).getVisibility());
        // Offline, Back finishes without opening the exit screen.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notifyOpenInLaunchIntentSetsFlag() {
        start(new Intent(app, SplashActivity.class).putExtra("notify_open", "x"));
        // Any notify_open extra in the launch intent stores 1 under notification_open.
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("notification_open", 0));
    }

    private static String daysAgo(int days) {
        // Dates go back by calendar days and are formatted dd-MM-yyyy, as for last_user_update.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return AppUtils.formatDate(day.getTimeInMillis(), "dd-MM-yyyy");
    }

    @Test
    public void dailyCheckClearsImageCachesOnlyAfterMoreThanSevenDays() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        File cached = new File(loader.getDiskCache().getDirectory(), "cached");
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Two rounds. Seven days ago must leave the caches and the stored date alone; eight days
        // ago must clear the disk file and the memory entry and store today's date.
        for (int days = 7; days <= 8; days++) {
            cached.getParentFile().mkdirs();
            // Puts the cache file in place each round; an existing file also passes the assertion.
            assertTrue(cached.exists() || cached.createNewFile());
            loader.getMemoryCache().put("key_2x2", bitmap);
            AppUtils.saveString(app, "last_user_update", daysAgo(days));
            start(null);
            // Only more than seven days, here 8, triggers the clear.
            boolean cleared = days > 7;
            assertEquals(cleared ? daysAgo(0) : daysAgo(7), AppUtils.getPreference(app, "last_user_update", ""));
            assertEquals(!cleared, cached.exists());
            assertEquals(cleared, loader.getMemoryCache().get("key_2x2") == null);
        }
    }
}
