/*
 * Drives the crop screen under Robolectric on a 400 by 300 blue PNG and checks the saved output.
 * start writes the input, opens the screen with image_uri and waits for the image view. crop
 * presses a ratio button and Done, then returns the intent the screen starts next. size reads a
 * saved file's dimensions without decoding its pixels. The tests cover the saved copies and where
 * they go, each ratio's output size, a save that fails, a missing extra and an unreadable input.
 */
package evvidex.photoeditor.supersaiyan.dragonball.crop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.CropActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private CropActivity start() throws Exception {
        // Each call rewrites the same in.png, so calling start again gives a fresh activity on an
        // identical input.
        File png = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"), 400, 300, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("image_uri", png.getPath());
        final CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        final ImageView view = (ImageView) activity.findViewById(R.id.cropimageview);
        // The image loads after setup returns, so the view's drawable marks the screen as ready
        // for a crop.
        TestSupport.idleUntil(() -> view.getDrawable() != null, 10000);
        return activity;
    }

    /** Clicks the ratio button and Done; returns the started MagicActivity intent. */
    private Intent crop(CropActivity activity, int ratioButton) throws Exception {
        activity.findViewById(ratioButton).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        Intent next = TestSupport.nextStarted(activity);
        // One more looper pass, so work posted together with the start, such as finishing, has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header, enough for width and height.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void doneSavesSquareCropAndOpensMagicEditor() throws Exception {
        CropActivity activity = start();
        // The view holds the image at its full 400-pixel width, so the crop works on the original
        // size.
        assertEquals(400, ((ImageView) activity.findViewById(R.id.cropimageview)).getDrawable().getIntrinsicWidth());
        Intent next = crop(activity, R.id.crop_11_btn);

        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("image_uri");
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Goku Super Saiyan Photo Editor");
        assertEquals(pictures, new File(path).getParentFile());
        // A 1:1 crop of 400 by 300 keeps the shorter side: 300 by 300.
        assertEquals(300, size(path)[0]);
        assertEquals(300, size(path)[1]);
        // A second copy goes to the app's files folder as cropped_ followed by digits and .png,
        // and exactly one such file is expected.
        File[] saved = activity.getFilesDir().listFiles((d, n) -> n.matches("cropped_\\d+\\.png"));
        assertEquals(1, saved.length);
        assertEquals(300, size(saved[0].getPath())[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveSaysSoAndStaysOpen() throws Exception {
        CropActivity activity = start();
        // The copy for the Pictures folder cannot be written: a file stands where its folder goes.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An ordinary file takes the name of the album folder, so that folder cannot be created
        // and the save fails.
        assertTrue(new File(pictures, "Goku Super Saiyan Photo Editor").createNewFile());
        activity.findViewById(R.id.btn_done).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The alert shows failed_to_save, and the screen stays open without starting the next one.
        assertEquals(activity.getString(R.string.failed_to_save), message.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratioButtonsCropTheirRatio() throws Exception {
        // For a 400 by 300 input: 16:9 keeps the width, 400 * 9 / 16 = 225 high; 3:4 keeps the
        // height, 300 * 3 / 4 = 225 wide; free crop keeps the whole image.
        int[][] expected = {{R.id.crop_169_btn, 400, 225}, {R.id.crop_34_btn, 225, 300}, {R.id.free_crop_btn, 400, 300}};
        for (int[] e : expected) {
            // Each ratio gets its own activity from start(), since Done finishes the one it ran
            // on.
            int[] got = size(crop(start(), e[0]).getStringExtra("image_uri"));
            assertEquals(e[1], got[0]);
            assertEquals(e[2], got[1]);
        }
    }

    @Test
    public void finishesWithoutImageUri() {
        // With no image_uri extra the activity finishes at once, yet the layout is still set, so
        // the crop view exists.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.cropimageview));
    }

    @Test
    public void unreadableImageShowsAlert() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
        // Text bytes under a .png name, so decoding fails and the load error path runs.
        java.nio.file.Files.write(bad.toPath(), "not an image".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("image_uri", bad.getPath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.Fail_to_load_image), message.getText().toString());
        // After the load alert, clicks are still allowed on the screen.
        assertTrue(activity.isClickAllowed());
    }
}
