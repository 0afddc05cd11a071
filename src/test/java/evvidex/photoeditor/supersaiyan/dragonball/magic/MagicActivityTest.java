/*
 * Robolectric tests that drive the MagicActivity editor with native graphics and check real
 * pixels, started intents, dialogs, toasts and preferences. start() runs before every test: it
 * builds a fresh editor whose "image_uri" extra names a 160x100 PNG filled with PHOTO, then waits
 * until the main background ImageView has a drawable. Tests click controls by id through click(),
 * which runs the main looper briefly. They then read either the source bitmap (bitmapOf) or what
 * the view actually draws (drawn), and compare colours with assertNear. MagicToolsTest reuses
 * drawn and assertNear, so their signatures are shared.
 */
package evvidex.photoeditor.supersaiyan.dragonball.magic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.CropActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.SharePhoto;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch.MultiTouchListener;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.TestSupport;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicActivityTest {

    /**
     * Opaque ARGB colour of the start photo. The brightness check adds 0x323232, which is 50 per
     * RGB channel with no carry: 0xFF806040 becomes 0xFFB29272.
     */
    static final int PHOTO = 0xFF806040;
    /**
     * Both fields are set by start() and overwritten by tests that open the editor through
     * TestSupport.openMagicEditor, so the helpers act on whichever editor is current.
     */
    MagicActivity activity;
    ImageView photo;

    @Before
    public void start() throws Exception {
        // Granted before the activity is built, because setup() below runs onCreate through
        // onResume at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 160, 100, PHOTO);
        // The extra holds a plain file path, not a URI string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class).putExtra("image_uri", png.getPath());
        activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        photo = (ImageView) activity.findViewById(R.id.img_main_background);
        // The photo arrives after setup() returns, so every test waits (up to 10000 ms) for the
        // drawable before touching it.
        TestSupport.idleUntil(() -> photo.getDrawable() != null, 10000);
    }

    /**
     * Throws ClassCastException if the view holds any drawable other than a BitmapDrawable. Tests
     * compare the returned object by identity to tell whether the editor swapped in a new bitmap.
     */
    static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // 300 ms of main-looper time lets posted work finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void filtersReplaceThePixelsAndItemZeroRestores() throws Exception {
        Bitmap original = bitmapOf(photo);
        // The loaded 160-pixel-wide photo is expected to be rescaled to the display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), original.getWidth());
        click(R.id.img_effect);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.effects_layout);
        TestSupport.idleUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_hor).getVisibility());
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 10000);
        // Row 0's thumbnail must be loaded, not just laid out.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.iv_main_gallery)).getDrawable());

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // needs at least four rows on screen.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // A different Bitmap object means the filter produced a replacement rather than editing in
        // place.
        TestSupport.idleUntil(() -> bitmapOf(photo) != original, 10000);
        // The check mark follows the tapped filter.
        TestSupport.idleUntil(() -> {
            // Every laid-out row must show the check mark exactly when its adapter position is 3.
            // Rows scrolled off screen are not checked.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean marked = row.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE;
                if (marked != (list.getChildAdapterPosition(row) == 3)) {
                    return false;
                }
            }
            return true;
        }, 10000);
        // Builds the expected result independently: position 3 is expected to be the lookup filter
        // with R.drawable.lookup2, applied to the unfiltered original.
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.lookup2));
        GPUImage expected = new GPUImage(activity);
        expected.setImage(original);
        expected.setFilter(filter);
        int want = expected.getBitmapWithFilterApplied().getPixel(5, 5);
        // Guards against a trivial pass: if the filter left PHOTO unchanged, the next equality
        // would prove nothing.
        assertNotEquals(PHOTO, want);
        assertEquals(want, bitmapOf(photo).getPixel(5, 5));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Identity, not content: item 0 must put back the very bitmap kept from before filtering.
        TestSupport.idleUntil(() -> bitmapOf(photo) == original, 10000);
    }

    /** Colours equal within 2 per channel (native graphics may round differently per CPU). */
    static void assertNear(int want, int got) {
        // Shifts 0, 8, 16 and 24 cover blue, green, red and alpha. The 0xff mask undoes sign
        // extension from the arithmetic shift. For example, want 0xFFB29272 and got 0xFFB39171
        // passes. The failure message is the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(got), Math.abs(((want >> shift) & 0xff) - ((got >> shift) & 0xff)) <= 2);
        }
    }

    static int drawn(View view, int x, int y) {
        // Renders the view, colour filter included, unlike bitmapOf. The view must already be laid
        // out, since createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void brightnessPreviewsAppliesAndCancels() throws Exception {
        // Centre pixel, so scaling edges do not affect the colour.
        int x = photo.getWidth() / 2, y = photo.getHeight() / 2;
        assertNear(PHOTO, drawn(photo, x, y));
        click(R.id.img_adj);
        // Moving the brightness bar only previews: it adds a colour filter to the ImageView, and
        // the drawn centre moves by about 0x32 per channel.
        click(R.id.ll_img_brightness);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(150);
        assertNotNull(photo.getColorFilter());
        int bright = drawn(photo, x, y);
        assertNear(PHOTO + 0x323232, bright);

        // Saving bakes the preview into the bitmap: the filter is removed while the drawn colour
        // stays the same and the seek bar row hides.
        click(R.id.img_saveEffect);
        assertNull(photo.getColorFilter());
        assertNear(bright, drawn(photo, x, y));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_adjustSeekbar).getVisibility());

        // A contrast preview at progress 30 changes the drawn colour. Cancel must return to the
        // saved brightness result, not to the original photo.
        click(R.id.ll_img_contrast);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(30);
        assertNotEquals(bright, drawn(photo, x, y));
        click(R.id.img_cancel);
        assertNear(bright, drawn(photo, x, y));

        // Temperature uses its own bar, and the shared adjust bar hides.
        click(R.id.ll_img_temp);
        View bar = activity.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.seekbar_adjust).getVisibility());
        // The arguments are downTime, eventTime, action, x, y and metaState. A press at x = 0 on
        // the bar's vertical middle hits its left end.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        // The brightened photo has red 0xB2 above blue 0x72. Blue winning therefore shows the left
        // end shifts colour strongly towards blue.
        assertTrue(Color.blue(drawn(photo, x, y)) > Color.red(drawn(photo, x, y)));
    }

    @Test
    public void saveWritesTheFrameAndOpensShare() throws Exception {
        // Saving is expected to start SharePhoto with the PNG's path and to finish the editor.
        click(R.id.img_save);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(SharePhoto.class.getName(), next.getComponent().getClassName());
        // decodeFile returns null when no file exists at the path, so a missing save fails on the
        // next line with a NullPointerException.
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("image_uri"));
        View frame = activity.findViewById(R.id.layout_main_frame);
        // The saved image is the main frame at its on-screen size, not the source photo's size.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertNear(PHOTO, saved.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        assertTrue(next.getStringExtra("image_uri").endsWith(".png"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Presses back, runs posted work, and returns the newest dialog. The cast throws if that
     * dialog is not a support AlertDialog.
     */
    AlertDialog backDialog() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void backDialogSavesOrDiscards() throws Exception {
        // The negative button discards the edits and closes the editor.
        backDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Builds a second editor and rewrites photo.png. The first editor is left finishing.
        start();
        // The positive button saves and closes without opening the share screen.
        backDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> activity.isFinishing(), 10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Goku Super Saiyan Photo Editor");
        // Exactly one file is expected, so the earlier discard must not have written to this
        // folder.
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void updateBroadcastSetsFlagsAndShowsDialogs() throws Exception {
        Activity app = activity;
        String pkg = app.getPackageName();
        // Preset to true so that the check below proves status 1 clears the flag.
        AppUtils.saveBoolean(app, AppConstants.PREF_SERVICE_UNAVAILABLE, true);
        Intent update = new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA",
                "{\"status\":1,\"adStatus\":0,\"update\":{\"type\":1,\"versionCode\":99,\"message\":\"New version\"}}");
        // LocalBroadcastManager delivers through a main-thread handler, so receivers run only
        // after the idle below.
        LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The getBoolean defaults are the opposite of the expected values, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean(AppConstants.PREF_SERVICE_UNAVAILABLE, true));
        assertFalse(prefs.getBoolean(AppConstants.PREF_ADS_ENABLED, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An update with type 1 shows its message text in a dialog.
        assertEquals("New version", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", "{\"status\":3}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Status 3 marks the service unavailable and shows an alert whose positive button closes
        // the editor.
        assertTrue(prefs.getBoolean(AppConstants.PREF_SERVICE_UNAVAILABLE, false));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockSwapsIconAndBackgroundTouch() {
        // The first tap shows the unlock icon and lets the photo be moved by touch; the second
        // restores the lock icon and removes the listener.
        click(R.id.img_lock);
        ImageView lock = (ImageView) activity.findViewById(R.id.img_lock);
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(photo).getOnTouchListener() instanceof MultiTouchListener);
        click(R.id.img_lock);
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(photo).getOnTouchListener());
    }

    @Test
    public void removeClearsStickersAndRestoresImage() throws Exception {
        // assertEquals on Bitmap compares identity, because Bitmap does not override equals.
        Bitmap original = bitmapOf(photo);
        // The sticker becomes the one child of canvasView, and the brightness save then replaces
        // the photo's bitmap.
        activity.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        click(R.id.img_adj);
        click(R.id.ll_img_brightness);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(150);
        click(R.id.img_saveEffect);
        RelativeLayout canvas = (RelativeLayout) activity.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertNotEquals(original, bitmapOf(photo));

        // Remove clears every sticker and restores the very bitmap loaded at start.
        click(R.id.img_emojiremove);
        assertEquals(0, canvas.getChildCount());
        assertEquals(original, bitmapOf(photo));
    }

    @Test
    public void addPhotoLoadsThePickAndCropSendsIt() throws Exception {
        // Before any picture is picked, crop only shows the missing-picture toast and starts
        // nothing.
        click(R.id.img_crop);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        click(R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request codes the editor uses: 292 for the gallery pick, 393 for crop below.
        assertEquals(292, pick.requestCode);
        File picked = TestSupport.writePng(new File(activity.getCacheDir(), "picked.png"), 50, 40, Color.GREEN);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Width 50 tells the picked image apart from the start photo, which is display-width wide.
        TestSupport.idleUntil(() -> bitmapOf(photo).getWidth() == 50, 10000);
        assertEquals(Color.GREEN, bitmapOf(photo).getPixel(1, 1));

        click(R.id.img_crop);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(393, crop.requestCode);
        // Crop receives the picked file's path, not the start photo's.
        assertEquals(picked.getPath(), crop.intent.getStringExtra("image_uri"));

        // A later pick with no file behind it says so instead of reloading the earlier one.
        ShadowToast.reset();
        click(R.id.img_add_photo);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.cloud/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropFromTheEditorComesBackToTheSameEditor() throws Exception {
        // Index 1 of openMagicEditor's result is cast to the editor under test. Both fields are
        // reassigned so click() and bitmapOf act on it.
        activity = (MagicActivity) TestSupport.openMagicEditor(PHOTO)[1];
        photo = (ImageView) activity.findViewById(R.id.img_main_background);
        click(R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picked = TestSupport.writePng(new File(activity.getCacheDir(), "picked.png"), 80, 40, Color.GREEN);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.idleUntil(() -> bitmapOf(photo).getWidth() == 80, 10000);

        click(R.id.img_crop);
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, toCrop.intent);
        // Set on the not-yet-created activity, before setup(), so getCallingActivity() is non-null
        // for the crop screen's whole life.
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        final CropActivity crop = controller.setup().get();
        final ImageView cropView = (ImageView) crop.findViewById(R.id.cropimageview);
        TestSupport.idleUntil(() -> cropView.getDrawable() != null, 10000);
        // Drops anything the crop screen started during setup, so the null check after Done covers
        // only what Done did.
        shadowOf(crop).clearNextStartedActivities();
        crop.findViewById(R.id.crop_11_btn).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        TestSupport.idleUntil(() -> crop.isFinishing(), 10000);

        // With a caller present, Done returns a result instead of starting another screen.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The 1:1 crop makes the returned image square. The green centre shows it came from the
        // picked 80x40 image.
        TestSupport.idleUntil(() -> bitmapOf(photo).getWidth() == bitmapOf(photo).getHeight(), 10000);
        assertEquals(Color.GREEN, bitmapOf(photo).getPixel(bitmapOf(photo).getWidth() / 2, bitmapOf(photo).getHeight() / 2));
    }
}
