/*
 * Tests the paged idea grid, which shows six images at a time for the category in the url_path
 * extra. Each slot pairs an ImageView with a progress bar at the same index in IMAGES and BARS,
 * and a page counts as loaded once every bar is GONE. A StubServer is started before each test and
 * stopped after it, and its idea URL is saved to preferences before the activity is built. Shown
 * images are compared by centre colour with the stored JPEGs, and the alert check is shared with
 * IdeaWallTest.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Idea;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.TestSupport;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ideaGrid against the stub server, category love (images 1..7 and 90 exist); Hindi has 1..6.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaGridTest {

    /**
     * Index i of IMAGES and BARS is the same slot, i + 1 on the page.
     */
    static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    static final int[] BARS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new File("stubs/server-data"));
        AppUtils.saveString(RuntimeEnvironment.getApplication(), AppConstants.PREF_IDEA_URL, server.baseUrl() + "idea/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    ideaGrid open() {
        return open("love");
    }

    /**
     * Building the activity runs onCreate, which reads url_path and starts the first page's loads.
     */
    ideaGrid open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ideaGrid.class).putExtra("url_path", category);
        return Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
    }

    static void awaitSpinners(final ideaGrid grid) throws Exception {
        // The wait succeeds only when all six bars are GONE. A failed load must hide its bar too,
        // or the wait times out after 20 s.
        TestSupport.idleUntil(() -> {
            for (int bar : BARS) {
                if (grid.findViewById(bar).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        }, 20000);
    }

    /** The centre colour of the loaded image, or null when the slot shows nothing. */
    static Integer shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            // A cross-fade leaves a TransitionDrawable, and layer 1 is the image it fades to.
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        if (d == null) {
            return null;
        }
        // The cast assumes Glide set the drawable. Any other drawable type fails the test with a
        // ClassCastException.
        Bitmap bitmap = ((GlideBitmapDrawable) d).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Glide keeps these opaque pictures as RGB_565, so the colours match to a few levels. */
    static void assertShows(int n, ImageView view) {
        assertShows("love", n, view);
    }

    static void assertShows(String category, int n, ImageView view) {
        // The stored file name is "1 (n).jpg", the same name the URL prefix "1%20(" points to,
        // with %20 encoding the space.
        int expected = BitmapFactory.decodeFile("stubs/server-data/idea/" + category + "/1 (" + n + ").jpg").getPixel(30, 40);
        Integer actual = shown(view);
        // RGB_565 keeps 5 bits of red and blue and 6 of green, so those channels move in steps of
        // 8 and 4. That sets the tolerances.
        assertTrue("image " + n + " not shown", actual != null
                && Math.abs(Color.red(actual) - Color.red(expected)) <= 8
                && Math.abs(Color.green(actual) - Color.green(expected)) <= 4
                && Math.abs(Color.blue(actual) - Color.blue(expected)) <= 8);
    }

    @Test
    public void firstPageShowsImagesOneToSixAndHidesEachSpinner() throws Exception {
        ideaGrid grid = open();
        awaitSpinners(grid);
        for (int i = 0; i < 6; i++) {
            assertShows(i + 1, (ImageView) grid.findViewById(IMAGES[i]));
        }

        // Another row of the ideas dialog: its category has images of its own.
        grid = open("Hindi");
        awaitSpinners(grid);
        for (int i = 0; i < 6; i++) {
            assertShows("Hindi", i + 1, (ImageView) grid.findViewById(IMAGES[i]));
        }
    }

    @Test
    public void nextLoadsSevenToTwelveAndPreviousFromFirstPageLoadsTheLastPage() throws Exception {
        ideaGrid grid = open();
        awaitSpinners(grid);

        // The next page starts at position 7 and fills slots 1..6 with 7..12.
        grid.findViewById(R.id.frm_next).performClick();
        awaitSpinners(grid);
        assertShows(7, (ImageView) grid.findViewById(R.id.image01));
        // 8..12 are missing: their loads fail, the spinners still go and the slots stay empty.
        for (int i = 1; i < 6; i++) {
            assertNull(shown((ImageView) grid.findViewById(IMAGES[i])));
        }

        grid.findViewById(R.id.frm_previous).performClick();
        awaitSpinners(grid);
        // Previous from page two returns to the first page, so slot 1 shows image 1 again.
        assertShows(1, (ImageView) grid.findViewById(R.id.image01));

        // love's last page is 85..90; only 90 is on the server.
        grid.findViewById(R.id.frm_previous).performClick();
        awaitSpinners(grid);
        // position1 is the first image number on the page: 85, so 85..90 fill the six slots.
        assertEquals(85, grid.position1);
        assertShows(90, (ImageView) grid.findViewById(R.id.image06));
        for (int i = 0; i < 5; i++) {
            assertNull(shown((ImageView) grid.findViewById(IMAGES[i])));
        }

        // Next from the last page loads the first page again.
        grid.findViewById(R.id.frm_next).performClick();
        awaitSpinners(grid);
        for (int i = 0; i < 6; i++) {
            assertShows(i + 1, (ImageView) grid.findViewById(IMAGES[i]));
        }
    }

    @Test
    public void tapOnSlotThreeStartsIdeaWallAtThree() {
        ideaGrid grid = open();
        grid.findViewById(R.id.frmImage03).performClick();

        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), started.getComponent().getClassName());
        // Slot 3 on the first page is image 3, passed with the URL prefix, so the wall can build
        // the name "1 (3).jpg".
        assertEquals(3, started.getIntExtra("imgposition", 0));
        assertEquals(server.baseUrl() + "idea/love/1%20(", started.getStringExtra("imgurl_name"));
    }

    @Test
    public void offlineShowsConnectionAlert() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before building the activity makes its first connectivity
        // check fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        ideaGrid grid = open();
        shadowOf(Looper.getMainLooper()).idle();

        assertConnectionAlert();
        // No load starts offline, so every slot stays without a drawable.
        for (int image : IMAGES) {
            assertNull(((ImageView) grid.findViewById(image)).getDrawable());
        }
    }

    static void assertConnectionAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message is read from the standard android.R.id.message view, which only alert-style
        // dialogs provide.
        assertEquals("Internet connection not available", message.getText().toString());
    }
}
