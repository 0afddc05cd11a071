/*
 * Tests the photo editor activity under Robolectric with native graphics, starting it on a 100x100
 * red PNG passed as the image_uri extra. Stickers are added by sending an ACTION_DASH broadcast
 * with a sticker_path, and whether one is in edit is read from its drawn pixels rather than from
 * fields. Each test gets a fresh activity from setUp, which waits for the photo to appear first.
 * The helpers tap, drag and draw views, then idle the main looper so posted work has run before
 * the assertions.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.CropActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.Edit_photo;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StickerActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StikerEdit;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor, started from the home screen with a photo file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {

    /**
     * Opaque colour sampled from drawn pixels to detect the delete control of a sticker in edit.
     */
    private static final int DELETE_RED = 0xFFE53935;
    private Edit_photo activity;
    private ImageView photoView;
    private RelativeLayout canvasView;

    @Before
    public void setUp() throws Exception {
        // A solid red photo means any red pixel found later comes from the photo and not from a
        // sticker.
        File photo = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 100, 100, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        photoView = activity.findViewById(R.id.img_main);
        canvasView = activity.findViewById(R.id.canvasView);
        // The photo loads asynchronously, so tests that sample or drag it need this wait of up to
        // 5 s.
        TestSupport.idleUntil(() -> photoView.getDrawable() != null, 5000);
    }

    private View addSticker(int color) throws Exception {
        // Naming the file after the current child count gives each sticker its own file: s0.png,
        // then s1.png.
        File png = TestSupport.writePng(new File(activity.getCacheDir(), "s" + canvasView.getChildCount() + ".png"), 40, 40, color);
        // The count is taken before the broadcast, so the wait ends on exactly one new child,
        // which then sits at index before.
        final int before = canvasView.getChildCount();
        activity.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", png.getAbsolutePath()));
        TestSupport.idleUntil(() -> canvasView.getChildCount() == before + 1, 5000);
        return canvasView.getChildAt(before);
    }

    /** The 40 px sticker sits centred at scale 1; in edit its delete square covers its top-left corner. */
    private boolean inEdit(View sticker) {
        Bitmap b = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(b));
        // For a 200x200 sticker view, the 40 px sticker starts at (80,80), so the sampled pixel is
        // (72,76): 8 px left of and 4 px above the corner.
        return b.getPixel((sticker.getWidth() - 40) / 2 - 8, (sticker.getHeight() - 40) / 2 - 4) == DELETE_RED;
    }

    private void tap(View target, float x, float y) {
        // DOWN and UP share the same down time and point, with UP 50 ms later, so the pair reads
        // as a tap and not a move.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap posted, such as removing a view, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPhotoAndEmojiDialogStartsStickerEditor() throws Exception {
        Bitmap shown = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(shown));
        // A red centre shows that the image_uri file was decoded and drawn into img_main.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // The asset folder's listing is the expected size of the grid. The wait needs every cell
        // laid out, so all of them must fit on screen.
        String[] emoji = activity.getAssets().list("emoji1");
        activity.findViewById(R.id.img_celebrity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView grid = dialog.findViewById(R.id.recyclerViewEmojie);
        TestSupport.idleUntil(() -> grid.getChildCount() == emoji.length, 5000);
        assertEquals(emoji.length, grid.getAdapter().getItemCount());

        // Tapping the first cell must start the sticker editor with that asset's /android_asset
        // path and dismiss the dialog.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), started.getComponent().getClassName());
        assertEquals("/android_asset/emoji1/" + emoji[0], started.getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void categoryButtonsStartStickerPicker() {
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_kids, R.id.img_other};
        for (int id : buttons) {
            activity.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop
            // checks only its own button's start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(StickerActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void dashBroadcastAddsStickerInEditAndDeleteRemovesIt() throws Exception {
        View first = addSticker(Color.BLUE);
        assertTrue(inEdit(first));
        // Adding a second sticker takes the first out of edit, so only the newest shows its delete
        // control.
        View second = addSticker(Color.GREEN);
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));

        // The top-left corner of a centred 40 px sticker in canvas coordinates. For a 300x400
        // canvas it is (130,180). The sticker in edit, the second, has its delete square there, so
        // the tap removes it and leaves the first.
        float left = (canvasView.getWidth() - 40) / 2f, top = (canvasView.getHeight() - 40) / 2f;
        tap(canvasView, left, top);
        assertEquals(1, canvasView.getChildCount());
        assertEquals(first, canvasView.getChildAt(0));

        // A touch on the idle sticker brings it back into edit.
        tap(canvasView, left + 20, top + 20);
        assertTrue(inEdit(first));
    }

    private float drag(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 50 to x 80, so an unlocked photo ends up translated by 30 px.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 50, 0));
        return v.getTranslationX();
    }

    @Test
    public void lockSwapsIconAndPhotoTouch() {
        ImageView lock = activity.findViewById(R.id.img_lock);
        // The editor starts locked: a drag leaves the photo's translation at 0.
        assertEquals(0f, drag(photoView), 0f);

        lock.performClick();
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // After one click the icon shows unlocked and the drag moves the photo by 30 px, within
        // half a pixel.
        assertEquals(30f, drag(photoView), 0.5f);

        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // Locked again, the drag is ignored: the translation stays at 30. Another accepted drag
        // would have made it 60.
        assertEquals(30f, drag(photoView), 0.5f);
    }

    @Test
    public void nextWritesFrameWithStickersAndStartsCrop() throws Exception {
        addSticker(Color.BLUE);
        activity.findViewById(R.id.img_next).performClick();
        // The frame is written asynchronously, so the test waits until the crop intent is queued.
        // peek leaves it in the queue for the next line to take.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());

        Bitmap frame = BitmapFactory.decodeFile(started.getStringExtra("image_uri"));
        assertTrue(started.getStringExtra("image_uri").endsWith(".png"));
        // The centred sticker covers the middle of the saved frame, so the middle pixel is blue.
        assertEquals(Color.BLUE, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        // x 10 at mid-height lies outside the centred 40 px sticker and shows the red photo.
        assertEquals(Color.RED, frame.getPixel(10, frame.getHeight() / 2));
        // The sticker was taken out of edit: no delete control in the picture.
        assertNotEquals(DELETE_RED, frame.getPixel(frame.getWidth() / 2 - 28, frame.getHeight() / 2 - 24));
    }

    @Test
    public void backAfterChangeAsksAndDiscardFinishes() {
        // The click on the photo is the change that makes back ask before leaving.
        activity.findViewById(R.id.img_main).performClick();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The negative button discards, and the activity finishes only once the looper has run the
        // click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startExtractsStickerZipIntoStorageAndDeletesIt() throws Exception {
        // The zip's deletion marks the end of extraction. Only after it do the men and kids files
        // under the storage path get checked.
        TestSupport.idleUntil(() -> !new File(ShareUtils.storagePath + "sticker.zip").exists(), 5000);
        assertTrue(new File(ShareUtils.storagePath + "sticker/men/hair_style/1.png").isFile());
        assertTrue(new File(ShareUtils.storagePath + "sticker/kids/1.png").isFile());
    }

    @Test
    public void unzipSkipsEntryLeavingTheFolder() throws Exception {
        File zip = new File(activity.getCacheDir(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../outside.txt"));
        out.write(1);
        out.putNextEntry(new ZipEntry("in/inside.txt"));
        out.write(2);
        out.close();
        // The target is cacheDir/target, so a plain join of "../outside.txt" would land at
        // cacheDir/outside.txt. The test checks that spot stays empty while the normal entry is
        // written.
        File target = new File(activity.getCacheDir(), "target");

        activity.unzipFile(zip.getPath(), target.getPath());

        assertTrue(new File(target, "in/inside.txt").isFile());
        assertFalse(new File(activity.getCacheDir(), "outside.txt").exists());
    }
}
