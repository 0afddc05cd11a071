/*
 * Robolectric tests of the editor's drawing and sticker tools on a 160x100 grey photo: the magic
 * brush overlay, text made in TextActivity, and stickers chosen through StickerActivity and
 * StikerEdit. Secondary screens are built from the exact intents the editor started, driven by
 * clicks, and their results are fed back with receiveResult. Added stickers are counted as
 * children of canvasView. Pixel checks reuse MagicActivityTest.drawn and assertNear. The fields
 * are set by start() and reassigned when a test opens its own editor.
 */
package evvidex.photoeditor.supersaiyan.dragonball.magic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StickerActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StikerEdit;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.TextActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.Brusheffect.BrushEffectManager;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.sticker.StickerView;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicToolsTest {

    MagicActivity activity;
    RelativeLayout canvas;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 160, 100, Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class).putExtra("image_uri", png.getPath());
        activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        final ImageView photo = (ImageView) activity.findViewById(R.id.img_main_background);
        TestSupport.idleUntil(() -> photo.getDrawable() != null, 10000);
        canvas = (RelativeLayout) activity.findViewById(R.id.canvasView);
    }

    void click(View view) {
        view.performClick();
        // Each click advances the main looper by 600 ms of fake time, so posted work finishes
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Sends one horizontal stroke at height y: a press at x1, moves to the midpoint and to x2, and
     * a release, 10 ms apart. For example, drag(overlay, 20, 120, 30) touches x = 20, 70 and 120,
     * so later checks at x = 70 fall on the stroke.
     */
    static void drag(View view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y, 0));
    }

    @Test
    public void brushPaintsUndoesClearsAndLocks() throws Exception {
        click(activity.findViewById(R.id.img_magic_brush));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.brush_effects_layout);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        // Ten brushes are listed. The bottom menu hides while brush mode is open.
        assertEquals(10, list.getAdapter().getItemCount());
        final ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.iv_main_gallery);
        TestSupport.idleUntil(() -> thumb.getDrawable() != null, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_menu).getVisibility());

        // Each thumbnail shows its brush's colour.
        for (int i = 0; i < 10; i++) {
            // Asset names start at b1, while brush indices start at 0.
            Bitmap thumbnail = BitmapFactory.decodeStream(activity.getAssets().open("brushthumb/b" + (i + 1) + ".png"));
            MagicActivityTest.assertNear(BrushEffectManager.getInstance(activity).getBrush(i).color,
                    thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
        }

        click(list.getChildAt(0));
        View overlay = activity.findViewById(R.id.brushoverlay);
        drag(overlay, 20, 120, 30);
        // Exact match rather than assertNear: brush 0 is expected to paint solid 0xFFE53935.
        assertEquals(0xFFE53935, MagicActivityTest.drawn(overlay, 70, 30));
        drag(overlay, 20, 120, 80);
        click(activity.findViewById(R.id.layMagicBrushUndo));
        // Undo removes only the latest stroke (y = 80) and keeps the first.
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 80)));
        assertEquals(0xFFE53935, MagicActivityTest.drawn(overlay, 70, 30));
        click(activity.findViewById(R.id.layMagicBrushDelete));
        // Delete clears every stroke.
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 30)));

        click(activity.findViewById(R.id.layMagicBrushDone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu).getVisibility());
        drag(overlay, 20, 120, 30);
        // After Done the overlay no longer records strokes, so the same drag leaves it
        // transparent.
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 30)));
    }

    @Test
    public void textActivityReturnsRedTextAddedAsSticker() throws Exception {
        click(activity.findViewById(R.id.img_textplus));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        // 444 is the request code the editor uses for text.
        assertEquals(444, started.requestCode);

        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hi");
        ListView fonts = (ListView) text.findViewById(R.id.lst_fonts);
        // The arguments are the row view, position and id: font row 1 and colour cell 2.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        android.widget.AbsListView colorGrid = (android.widget.AbsListView) text.findViewById(R.id.lst_colors);
        colorGrid.performItemClick(colorGrid.getChildAt(2), 2, 2);
        text.findViewById(R.id.btn_done).performClick();

        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        int opaque = 0;
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                int c = png.getPixel(x, y);
                if (Color.alpha(c) > 0) {
                    opaque++;
                    // Forcing alpha to 0xFF compares only RGB, so partly transparent anti-aliased
                    // edges still pass if their colour is pure red. getPixel returns
                    // unpremultiplied values.
                    assertEquals(Color.RED | 0xFF000000, c | 0xFF000000);
                }
            }
        }
        // More than 20 coloured pixels shows the text was actually drawn, not just a few stray
        // pixels.
        assertTrue(opaque > 20);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The returned text image becomes the canvas's single StickerView.
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void pickedStickerLandsInThisEditorAndNotInThePhotoEditorBelow() throws Exception {
        // Index 0 is an editor opened earlier whose canvas already holds one sticker; index 1 is
        // the MagicActivity under test.
        Activity[] editors = TestSupport.openMagicEditor(Color.GRAY);
        activity = (MagicActivity) editors[1];
        canvas = (RelativeLayout) activity.findViewById(R.id.canvasView);
        RelativeLayout below = (RelativeLayout) editors[0].findViewById(R.id.canvasView);
        click(activity.findViewById(R.id.img_emoji));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());
        final StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, started.intent).setup().get();
        // A tag on image01 marks the picker's images as ready to tap.
        TestSupport.idleUntil(() -> picker.findViewById(R.id.image01).getTag() != null, 10000);
        // Clears intents the picker started during setup, so nextStarted returns the one from
        // tapping image01.
        shadowOf(picker).clearNextStartedActivities();
        click(picker.findViewById(R.id.image01));
        final StikerEdit editor = Robolectric.buildActivity(StikerEdit.class, TestSupport.nextStarted(picker)).setup().get();
        final ImageView sticker = (ImageView) editor.findViewById(R.id.img_stiker);
        TestSupport.idleUntil(() -> sticker.getDrawable() != null, 10000);
        click(editor.findViewById(R.id.btn_ok));
        // The sticker reaches this editor's canvas only after the looper runs, so the test waits
        // for it.
        TestSupport.idleUntil(() -> canvas.getChildCount() == 1, 10000);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // Only the sticker it had before Next.
        assertEquals(1, below.getChildCount());
        // Back from the picker (333), the banner that the sticker screens took is shown here again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // One child in adLayout means the banner is back in this editor.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.adLayout)).getChildCount());
    }
}
