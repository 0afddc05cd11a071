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
import evvidex.photoeditor.supersaiyan.dragonball.Activity.TextActivity;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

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
        assertEquals(10, list.getAdapter().getItemCount());
        final ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.iv_main_gallery);
        TestSupport.idleUntil(() -> thumb.getDrawable() != null, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_menu).getVisibility());

        click(list.getChildAt(0));
        View overlay = activity.findViewById(R.id.brushoverlay);
        drag(overlay, 20, 120, 30);
        assertEquals(0xFFE53935, MagicActivityTest.drawn(overlay, 70, 30));
        drag(overlay, 20, 120, 80);
        click(activity.findViewById(R.id.layMagicBrushUndo));
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 80)));
        assertEquals(0xFFE53935, MagicActivityTest.drawn(overlay, 70, 30));
        click(activity.findViewById(R.id.layMagicBrushDelete));
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 30)));

        click(activity.findViewById(R.id.layMagicBrushDone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu).getVisibility());
        drag(overlay, 20, 120, 30);
        assertEquals(0, Color.alpha(MagicActivityTest.drawn(overlay, 70, 30)));
    }

    @Test
    public void textActivityReturnsRedTextAddedAsSticker() throws Exception {
        click(activity.findViewById(R.id.img_textplus));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(444, started.requestCode);

        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hi");
        ListView fonts = (ListView) text.findViewById(R.id.lst_fonts);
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
                    assertEquals(Color.RED | 0xFF000000, c | 0xFF000000);
                }
            }
        }
        assertTrue(opaque > 20);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void emojiStickerBroadcastAddsSticker() throws Exception {
        click(activity.findViewById(R.id.img_emoji));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());
        File sticker = TestSupport.writePng(new File(activity.getCacheDir(), "sticker.png"), 30, 30, Color.YELLOW);
        activity.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", sticker.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }
}
