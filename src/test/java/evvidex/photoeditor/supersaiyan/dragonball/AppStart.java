/*
 * Launches the app's launcher activity the way the home screen would, with the more-apps,
 * exit-apps and idea URLs pointed at a StubServer serving stubs/server-data. Once loads settle, it
 * draws the whole window into a bitmap and saves it as target/home.png. The server is started
 * first and stopped in finally, so a failed launch still releases it.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import stubserver.StubServer;

/**
 * The start command (mvn -q test -Pstart): starts the launcher activity of the manifest as Android
 * would, with the stub server serving the remote lists, and writes a PNG of the first screen. The
 * screen is 1080x1920, the size that SplashActivity's layout percentages are written for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The URLs must be saved before the activity is built, because setup() runs its
            // lifecycle at once and any read of these preferences happens then. Both apps lists
            // use the same list.php.
            AppUtils.saveString(app, AppConstants.PREF_MORE_APPS_URL, server.baseUrl() + "moreapps/list.php");
            AppUtils.saveString(app, AppConstants.PREF_EXIT_APPS_URL, server.baseUrl() + "moreapps/list.php");
            AppUtils.saveString(app, AppConstants.PREF_IDEA_URL, server.baseUrl() + "idea/");

            // The launcher is found through the package manager rather than named, so it follows
            // whatever the manifest marks as launcher. A manifest without one gives a null intent
            // and fails here.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, post-create, resume and the first layout, so the decor
            // view has its size before it is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            // Let the network answers and image loads arrive.
            TestSupport.idleFor(4000);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, about 1080x1920 under the
            // configured qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/home.png").getAbsoluteFile();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 has no effect on the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Home screen written to " + png);
        } finally {
            server.stop();
        }
    }
}
