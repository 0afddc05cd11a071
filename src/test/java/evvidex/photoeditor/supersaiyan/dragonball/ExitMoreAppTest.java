/*
 * Tests the exit screen, ExitMoreApp. Online, it fills a three-column grid from the exit-apps list
 * on a StubServer, and tapping a cell opens that app's Play Store page. Offline, it shows a toast
 * and leaves the grid without an adapter. The No, Back and Yes controls are checked in turn on one
 * activity, so their order matters: No starts the home screen, Back keeps the activity, and Yes
 * finishes it.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.ExitMoreApp;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.SplashActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen: the more-apps grid from the server, Yes, No and Back. */
@RunWith(RobolectricTestRunner.class)
public class ExitMoreAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gridFilledFromServerAndTapOpensStorePage() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        try {
            // The URL must be stored before the activity is built, because setup() runs onCreate,
            // where the list is requested.
            AppUtils.saveString(app, AppConstants.PREF_EXIT_APPS_URL, server.baseUrl() + "moreapps/list.php");
            ExitMoreApp activity = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
            final RecyclerView grid = activity.findViewById(R.id.recyclerView);
            // The wait needs four laid-out cells and a drawable on the fourth thumbnail, since
            // titles and images arrive in separate loads. It allows up to 10 s.
            TestSupport.idleUntil(() -> grid.getChildCount() == 4
                    && ((ImageView) grid.getChildAt(3).findViewById(R.id.thumbnail)).getDrawable() != null, 10000);
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals("Text Art", ((TextView) grid.getChildAt(3).findViewById(R.id.title)).getText().toString());
            // The third cell's package ends up in a play.google.com details URL as the started
            // intent's data.
            grid.getChildAt(2).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.app3",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineToastEmptyGridThenNoGoesHomeBackStaysYesFinishes() {
        // A null active network makes the connectivity check report no connection for this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExitMoreApp activity = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        // With no network the list is never fetched, so no adapter is set.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());

        activity.findViewById(R.id.tvNo).performClick();
        // No opens SplashActivity without finishing the exit screen, and Back also leaves it open.
        // Yes is the only control here that finishes it.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tvYes).performClick();
        assertTrue(activity.isFinishing());
    }
}
