/*
 * Tests IdeaWall, which shows one idea image at a time from the imgurl_name prefix and the
 * imgposition number, starting at image 3 of love on a StubServer. It covers paging with
 * wrap-around at both ends, downloading to app storage, deleting that download, and handing it to
 * a Set-as chooser. Downloads count as done when the delete control appears, and the storage
 * folder is then expected to hold that file alone. Failure and offline runs must leave no file and
 * start no activity.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Idea;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.TestSupport;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IdeaWall at image 3 of category love, served by the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaWallTest {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new File("stubs/server-data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    IdeaWall open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdeaWall.class)
                .putExtra("imgposition", 3)
                .putExtra("imgurl_name", server.baseUrl() + "idea/love/1%20(");
        return Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
    }

    /**
     * The progress view goes GONE whether the image loads or fails, so a missing image is caught
     * by assertShows, not by this wait.
     */
    static void awaitImage(final IdeaWall wall) throws Exception {
        TestSupport.idleUntil(() -> wall.findViewById(R.id.progress).getVisibility() == View.GONE, 20000);
    }

    /** Clicks download (or wallpaper) and waits until the download has ended; returns the file. */
    static File download(final IdeaWall wall, int button) throws Exception {
        wall.findViewById(button).performClick();
        // The delete control appears only after a successful save, so the wait ends on success and
        // times out after 20 s on failure.
        TestSupport.idleUntil(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE, 20000);
        File[] files = new File(AppUtils.getStoragePath(wall, false)).listFiles();
        // Exactly one file is expected, so the folder must hold nothing but this download.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void showsImageThreeThenNextFourAndPreviousTwo() throws Exception {
        IdeaWall wall = open();
        ImageView photo = (ImageView) wall.findViewById(R.id.imgFullPhoto);
        awaitImage(wall);
        IdeaGridTest.assertShows(3, photo);

        wall.findViewById(R.id.img_next).performClick();
        awaitImage(wall);
        IdeaGridTest.assertShows(4, photo);

        wall.findViewById(R.id.img_previous).performClick();
        // Two quick clicks, then one wait: only the final image, 2, is checked, and the load for 3
        // between them may never show.
        wall.findViewById(R.id.img_previous).performClick();
        awaitImage(wall);
        IdeaGridTest.assertShows(2, photo);

        // Before the first image comes love's last, 90, and after it the first again.
        wall.findViewById(R.id.img_previous).performClick();
        // Two steps back from 2 go to 1 and then wrap to love's last image, 90.
        wall.findViewById(R.id.img_previous).performClick();
        awaitImage(wall);
        IdeaGridTest.assertShows(90, photo);
        wall.findViewById(R.id.img_next).performClick();
        awaitImage(wall);
        IdeaGridTest.assertShows(1, photo);
    }

    @Test
    public void downloadSavesImageAndSwapsDownloadForDelete() throws Exception {
        IdeaWall wall = open();
        File file = download(wall, R.id.frmDownload);

        // The name ends in the position, zero-padded to two digits: 3 becomes "_03.jpg".
        assertTrue(file.getName().endsWith("_03.jpg"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/idea/love/1 (3).jpg").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        // A plain download starts nothing, unlike the wallpaper button, which starts a chooser.
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSoAndKeepsNoFile() throws Exception {
        // The server holds no image 8 for love.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdeaWall.class)
                .putExtra("imgposition", 8)
                .putExtra("imgurl_name", server.baseUrl() + "idea/love/1%20(");
        final IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        // This waits for progress00, the download spinner, not the image spinner that the other
        // tests wait on.
        TestSupport.idleUntil(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE, 20000);

        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        // An empty listing shows that no partial file was kept after the failure.
        assertEquals(0, new File(AppUtils.getStoragePath(wall, false)).listFiles().length);
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheDownloadedFile() throws Exception {
        IdeaWall wall = open();
        File file = download(wall, R.id.frmDownload);

        wall.findViewById(R.id.frmdelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // Download and delete change places again after the file is removed.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    @Test
    public void wallpaperDownloadsThenStartsSetAsChooser() throws Exception {
        IdeaWall wall = open();
        File file = download(wall, R.id.frmSetAsWallpaper);

        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void offlineShowsConnectionAlertAndDownloadsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        IdeaWall wall = open();
        // Idling runs the connectivity check that onCreate posted, so the alert is showing before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        IdeaGridTest.assertConnectionAlert();
        assertNull(((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable());

        wall.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two dialogs in total: the alert from opening and a second from the download click. No
        // download starts, so progress00 stays GONE.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        IdeaGridTest.assertConnectionAlert();
        assertEquals(View.GONE, wall.findViewById(R.id.progress00).getVisibility());
    }
}
