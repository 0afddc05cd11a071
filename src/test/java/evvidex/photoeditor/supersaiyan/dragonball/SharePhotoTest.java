/*
 * Covers SharePhoto, started the way the editor's save starts it: image_uri holds the path of a
 * 40x30 blue PNG in the Pictures subfolder. start registers the given package names with the
 * shadow package manager before building the activity, because row visibility is checked right
 * after setup. Tests then wait for the Glide-loaded preview, click the rows and inspect the intent
 * each click started: a targeted send, a chooser, or a return home.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.SharePhoto;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen opened by the editor's save with the saved PNG as image_uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePhotoTest {

    private File png;

    @Before
    public void setUp() throws Exception {
        TestSupport.alignExternalStorage();
        // Written fresh before each test so every share intent points at an existing file.
        png = TestSupport.writePng(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Goku Super Saiyan Photo Editor/saved.png"), 40, 30, Color.BLUE);
    }

    private SharePhoto start(String... installed) {
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhoto.class)
                .putExtra("image_uri", png.getAbsolutePath());
        SharePhoto activity = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        // Drains posted work, such as the start of the preview load, before tests look at views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap bitmapOf(Drawable d) {
        if (d instanceof LayerDrawable) {
            // With a cross-fade, the last layer is the new image.
            d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        }
        // Only Glide's bitmap drawable counts. A null result means the load has not landed yet, so
        // the poll keeps waiting.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void showsImageAndSharesToEachInstalledAppOnly() throws Exception {
        final SharePhoto activity = start("com.whatsapp", "com.twitter.android");
        final ImageView image = activity.findViewById(R.id.img_share);
        TestSupport.idleUntil(() -> bitmapOf(image.getDrawable()) != null, 10000);
        // Pixel (5,5) lies inside the solid blue fill.
        assertEquals(Color.BLUE, bitmapOf(image.getDrawable()).getPixel(5, 5));

        // Rows show only for the two installed packages, the other three are GONE, and share_other
        // is offered regardless.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_twitter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_instagram).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_gplus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_other).getVisibility());

        activity.findViewById(R.id.share_whatup).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream uses the app's FileProvider authority, and its path must still end with the
        // folder and file name of the saved PNG.
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("evvidex.photoeditor.supersaiyan.dragonball.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/Goku Super Saiyan Photo Editor/saved.png"));

        activity.findViewById(R.id.share_twitter).performClick();
        // The second row targets its own package with the same kind of send.
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void otherOpensChooserWithImage() {
        // No packages are installed, so no targeted row shows and only the chooser route is left.
        SharePhoto activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.share_whatup).getVisibility());
        activity.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A send with no package can be answered by any app, so the chooser is where the user
        // picks one.
        assertNull(send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/saved.png"));
    }

    @Test
    public void homeStartsSplashClearingTaskAndBackFinishes() {
        SharePhoto activity = start();
        activity.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly NEW_TASK together with CLEAR_TASK, so the splash screen starts
        // a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());

        // A second activity is used because the first has already finished; Back must finish it
        // without starting anything.
        SharePhoto other = start();
        other.findViewById(R.id.imgBack).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
