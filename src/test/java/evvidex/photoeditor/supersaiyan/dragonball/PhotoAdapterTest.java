/*
 * Checks PhotoAdapter inside a real RecyclerView. setPhotos supplies a list of paths, one row is
 * created per path, and Glide decodes each file into its ImageView. Two paths point at PNGs of
 * known colour. The third names a file that is never written, so its row must end up showing the
 * app_image_default placeholder.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import evvidex.photoeditor.supersaiyan.dragonball.adapter.PhotoAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PhotoAdapter (and so its three copies) in a RecyclerView: one row a path, Glide fills each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAdapterTest {

    /** Centre pixel of the drawable Glide put in the row (the last layer of a cross-fade, unwrapped), or 0. */
    private static int shownColour(ImageView row) {
        Drawable d = row.getDrawable();
        // Glide may install a cross-fade. Its last layer is the incoming image, and getCurrent
        // unwraps a container drawable to the one it is currently showing.
        if (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1).getCurrent();
        }
        // GlideBitmapDrawable is tested separately because it is not assumed to be a
        // BitmapDrawable; any other drawable yields 0.
        Bitmap bitmap = d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap()
                : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void rowsShowTheFilesAndPlaceholderForMissingPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getCacheDir();
        File red = TestSupport.writePng(new File(dir, "red.png"), 20, 20, Color.RED);
        File green = TestSupport.writePng(new File(dir, "green.png"), 20, 20, Color.GREEN);
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PhotoAdapter adapter = new PhotoAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setPhotos(new ArrayList<String>(Arrays.asList(red.getAbsolutePath(),
                green.getAbsolutePath(), new File(dir, "missing.png").getAbsolutePath())));
        shadowOf(Looper.getMainLooper()).idle();
        // Three paths give three rows; the missing file still gets a row.
        assertEquals(3, list.getChildCount());

        Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_image_default);
        // The placeholder is read at its centre pixel, the same way shownColour reads a row, so
        // the two values compare directly.
        final int grey = placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2);
        TestSupport.idleUntil(() -> shownColour((ImageView) list.getChildAt(0)) == Color.RED
                && shownColour((ImageView) list.getChildAt(1)) == Color.GREEN, 10000);
        // After the two real images appear, a further 300 ms pass so the failed load has had time
        // to settle before the third row is read.
        TestSupport.idleFor(300);
        assertEquals(grey, shownColour((ImageView) list.getChildAt(2)));
    }
}
