/*
 * Shared helpers for the Robolectric tests: writing solid-colour PNG inputs, pumping the main
 * looper until asynchronous loads land, waiting for started activities, and preparing external
 * storage for FileProvider. openMagicEditor chains these through the whole flow. It builds each
 * screen from the intent the previous one started, so the extras travel as they would on a device,
 * and it waits for each screen's image before pressing its button.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.CropActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.Edit_photo;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StikerEdit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small helpers shared by the tests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes a w x h PNG filled with one colour and returns it. */
    public static File writePng(File file, int width, int height, int color) throws IOException {
        // Creates missing parent folders so callers can pass any path under the cache directory.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so a test that reads these pixels back gets exactly the colour it
        // wrote.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs the main looper while background work (network, image loads) delivers, up to ms. */
    public static void idleFor(long ms) throws InterruptedException {
        // Never fails: it only spends the time, posting looper work every 20 ms while other
        // threads deliver results.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass after the deadline runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after ms. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once. Exceptions from the condition propagate.
        while (!condition.call()) {
            // The deadline is checked only while the condition is false. With ms = 5000, a load
            // that lands at 4990 ms still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Host setup for FileProvider's external-path: Robolectric roots external storage and its
     * public folders in different temp folders (a phone has Pictures under external storage), and
     * FileProvider keeps the roots it read first in a static cache that outlives a test.
     */
    public static void alignExternalStorage() throws Exception {
        // Puts the external storage root where the public folders live, so files in Pictures fall
        // under the external-path root as they do on a phone.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The cached roots have to be cleared after the root changes, and before the code under
        // test first asks FileProvider for a uri, or the old roots stay in use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits until the activity has started another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // One-element array so the lambda can hand out the intent. getNextStartedActivity takes
        // the intent off the queue, so it must be kept on the call that finds it.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /**
     * The usual way into the magic editor: Edit_photo on a photo of one colour, a sticker from the
     * sticker editor's OK, Next, then Done on the crop screen. Returns {Edit_photo, MagicActivity}
     * once the magic editor shows its photo.
     */
    public static Activity[] openMagicEditor(int color) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The photo is 200 by 100 in the given colour and lives in the cache folder under one
        // fixed name, so a second call overwrites the first photo.
        File photo = writePng(new File(app.getCacheDir(), "photo.png"), 200, 100, color);
        Edit_photo edit = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app, Edit_photo.class).putExtra("image_uri", photo.getPath())).setup().get();
        final ImageView shown = edit.findViewById(R.id.img_main);
        idleUntil(() -> shown.getDrawable() != null, 10000);
        StikerEdit sticker = Robolectric.buildActivity(StikerEdit.class,
                new Intent(app, StikerEdit.class).putExtra("sticker_path", "/android_asset/emoji/places/e1.png")).setup().get();
        final ImageView stickerView = sticker.findViewById(R.id.img_stiker);
        idleUntil(() -> stickerView.getDrawable() != null, 10000);
        // Edit_photo must already be running here: the click is what leads to the sticker being
        // added to its canvas.
        sticker.findViewById(R.id.btn_ok).performClick();
        final ViewGroup canvas = edit.findViewById(R.id.canvasView);
        // A single child in canvasView marks the sticker as placed, and that has to happen before
        // Next is pressed.
        idleUntil(() -> canvas.getChildCount() == 1, 10000);

        edit.findViewById(R.id.img_next).performClick();
        // The crop screen is built from the intent Edit_photo started, so the image_uri it
        // receives is the one the editor sent.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, nextStarted(edit)).setup().get();
        final ImageView cropView = crop.findViewById(R.id.cropimageview);
        idleUntil(() -> cropView.getDrawable() != null, 10000);
        crop.findViewById(R.id.btn_done).performClick();
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, nextStarted(crop)).setup().get();
        final ImageView magicView = magic.findViewById(R.id.img_main_background);
        idleUntil(() -> magicView.getDrawable() != null, 10000);
        // Returned in the order Edit_photo, then MagicActivity.
        return new Activity[]{edit, magic};
    }
}
