/*
 * Drives the sticker editor under Robolectric and checks the pixels it shows and saves. start
 * opens the editor the way the picker does, with a sticker_path extra, and waits for a drawable.
 * shown and centre read back the displayed bitmap. Tint swatches and the colour picker rewrite
 * opaque pixels and leave transparent ones alone. The opacity bar scales alpha, and the hue bar
 * works through a view colour filter instead. OK writes a PNG and sends two broadcasts in a fixed
 * order.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.StikerEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker editor: tint, picker, opacity and hue bars, OK hands the sticker to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StikerEditTest {

    /**
     * Centre colour of the e1 asset before any change. The default button must bring this exact
     * value back.
     */
    private static final int EMOJI_RED = Color.rgb(244, 67, 54);
    private StikerEdit activity;
    private ImageView sticker;

    /** Starts the editor on an emoji asset (opaque red disc on transparency) as the picker sends it. */
    private void start(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StikerEdit.class).putExtra("sticker_path", path);
        // Each call builds a new activity and replaces the fields, so one test can open the editor
        // twice.
        activity = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        sticker = activity.findViewById(R.id.img_stiker);
        TestSupport.idleUntil(() -> sticker.getDrawable() != null, 5000);
    }

    /**
     * Reads the bitmap behind the view's drawable. A view colour filter is not in this bitmap,
     * which is why the hue test draws the view instead.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) sticker.getDrawable()).getBitmap();
    }

    private int centre() {
        Bitmap b = shown();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Performs the click, then runs the main looper so the tint or dialog is in place before the
     * next line.
     */
    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAssetStickerAndFileSticker() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        assertEquals(EMOJI_RED, centre());

        File png = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.png"), 30, 30, Color.BLUE);
        // A plain file path must load as well as the /android_asset/ form, and it shows the file's
        // own colour.
        start(png.getAbsolutePath());
        assertEquals(Color.BLUE, centre());
    }

    @Test
    public void colourAndOpacityWaitForASticker() {
        // A path whose sticker never shows, so the swatch and the opacity bar act with no image
        // loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StikerEdit.class).putExtra("sticker_path", "/android_asset/emoji/places/none.png");
        activity = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        click(activity.findViewById(R.id.c1));
        ((SeekBar) activity.findViewById(R.id.seekbar_color)).setProgress(100);
        // Neither action may put a drawable in place or fail while no sticker has loaded.
        assertNull(((ImageView) activity.findViewById(R.id.img_stiker)).getDrawable());
    }

    @Test
    public void swatchTintsOpaquePixelsKeepingAlphaAndDefaultRestores() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        click(activity.findViewById(R.id.c1));
        // Swatch c1 replaces the colour of opaque pixels. Corner (0, 0) of the emoji is
        // transparent and must stay at alpha 0.
        assertEquals(Color.parseColor("#ffe0bd"), centre());
        assertEquals(0, Color.alpha(shown().getPixel(0, 0)));

        click(activity.findViewById(R.id.img_default));
        // Default restores the loaded image exactly, transparency included.
        assertEquals(EMOJI_RED, centre());
        assertEquals(0, Color.alpha(shown().getPixel(0, 0)));
    }

    @Test
    public void opacityBarScalesAlpha() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        ((SeekBar) activity.findViewById(R.id.seekbar_color)).setProgress(128);
        // The expected alpha equals the progress value, with a tolerance of 1 for rounding.
        assertEquals(128, Color.alpha(centre()), 1);
    }

    @Test
    public void hueBarSetsColourFilter() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust_color)).setProgress(160);
        // The hue bar leaves the bitmap as it is and sets a colour filter on the view, so the view
        // is drawn into a bitmap of its own size to see the filtered result.
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int c = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(sticker.getColorFilter() != null);
        assertNotEquals(EMOJI_RED, c);
        // The filter changes the colour but must keep the centre fully opaque.
        assertEquals(255, Color.alpha(c));
    }

    private static ColorPickerView findPicker(View v) {
        // Depth-first search of the dialog's views; returns the first ColorPickerView found, or
        // null when there is none.
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickerOkTintsWithPickedColour() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        click(activity.findViewById(R.id.img_color_pk));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = findPicker(dialog.getWindow().getDecorView());
        // Column 0 of the second row is full red.
        float x = picker.getWidth() / 20f, y = picker.getHeight() * 3 / 8f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point 50 ms later count as a tap that selects the
        // colour under it.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The positive button applies the picked colour like a swatch does: red at the centre,
        // corner still transparent.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.RED, centre());
        assertEquals(0, Color.alpha(shown().getPixel(0, 0)));
    }

    @Test
    public void okSavesStickerAndBroadcastsListThenDash() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        click(activity.findViewById(R.id.c1));
        click(activity.findViewById(R.id.btn_ok));
        // OK saves and finishes later than the click, so the test waits until the activity is
        // finishing.
        TestSupport.idleUntil(() -> activity.isFinishing(), 5000);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last two broadcasts must be ACTION_LIST and then ACTION_DASH, in that order, and
        // only the second carries the path.
        assertEquals("ACTION_LIST", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        String path = dash.getStringExtra("sticker_path");
        assertTrue(path.endsWith(".png"));
        // The saved PNG keeps the c1 tint and the transparent corner, so the file matches what was
        // on screen.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Color.parseColor("#ffe0bd"), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void backFinishes() throws Exception {
        start("/android_asset/emoji/places/e1.png");
        click(activity.findViewById(R.id.btn_back));
        assertTrue(activity.isFinishing());
    }
}
