/*
 * Drives the sticker picker screen under Robolectric and checks which asset name each of its
 * twelve grid slots carries as a view tag. setUp builds a fresh activity and waits for the first
 * slot to be tagged. assertPage compares every slot with the listing of emoji/<category> for one
 * page. click presses a view and drains the main looper, so each check sees the screen after it
 * has reacted. The tests cover the starting page, Next and Previous across category borders, the
 * category buttons, and taps on filled and empty slots.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import evvidex.photoeditor.supersaiyan.dragonball.Activity.StickerActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.StikerEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emoji picker: 12 stickers a page from assets emoji/<category>/, paging rolls over categories. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

    /**
     * Slot views in grid order: position i on page p is expected to show the folder entry at index
     * p * 12 + i, so this order is what ties a slot to an entry.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};
    private StickerActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // Slots get their tags only once the listing has been applied, so the first tag marks a
        // filled grid; the wait fails after 5000 ms.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.image01).getTag() != null, 5000);
    }

    /** The slot tags must be the names of page `page` of the folder, the rest untagged. */
    private void assertPage(String category, int page) throws Exception {
        String[] names = activity.getAssets().list("emoji/" + category);
        for (int i = 0; i < SLOTS.length; i++) {
            // Page 1, slot 3 expects entry 15. Once n runs past the end of the listing, the slot
            // must carry no tag at all.
            int n = page * 12 + i;
            assertEquals(category + " slot " + i, n < names.length ? names[n] : null,
                    activity.findViewById(SLOTS[i]).getTag());
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, so the next assertion sees the new page or the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnPlacesAndPagingRollsOverCategories() throws Exception {
        assertPage("places", 0);
        final ImageView first = activity.findViewById(R.id.image01);
        // Waits for a decoded bitmap more than one pixel wide, then requires a centre pixel with
        // alpha above zero, so the image is not blank there.
        TestSupport.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() > 1, 5000);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertTrue(Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 0);

        // Expects places to span two pages: the second Next leaves it for objects page 0, and
        // Previous from there goes back to places page 1.
        click(R.id.frm_next);
        assertPage("places", 1);
        click(R.id.frm_next);
        assertPage("objects", 0);
        click(R.id.frm_previous);
        assertPage("places", 1);
        click(R.id.frm_previous);
        // Two Previous presses from places page 1 are expected to land on smiley page 0.
        click(R.id.frm_previous);
        assertPage("smiley", 0);
    }

    @Test
    public void categoryButtonSwitchesAndTapOpensEditorWithItsAssetPath() throws Exception {
        int[] frames = {R.id.frm_smiley_emoji, R.id.frm_nature_emoji, R.id.frm_objects_emoji,
                R.id.frm_symbols_emoji, R.id.frm_places_emoji};
        String[] categories = {"smiley", "nature", "objects", "symbols", "places"};
        for (int i = 0; i < frames.length; i++) {
            if (i > 0) {
                // Tapping a sticker finishes the activity, so every category after the first needs
                // a freshly built one.
                setUp();
            }
            click(frames[i]);
            assertPage(categories[i], 0);

            // Slot 1 holds the second entry of the listing, and the started intent's path must
            // name that entry under /android_asset/emoji/<category>/.
            click(SLOTS[1]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(StikerEdit.class.getName(), started.getComponent().getClassName());
            assertEquals("/android_asset/emoji/" + categories[i] + "/" + activity.getAssets().list("emoji/" + categories[i])[1],
                    started.getStringExtra("sticker_path"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void tapOnEmptySlotDoesNothing() throws Exception {
        click(R.id.frm_nature_emoji);
        // Index names.length is the first untagged slot. This needs nature to hold fewer than 12
        // entries, or the SLOTS lookup throws.
        click(SLOTS[activity.getAssets().list("emoji/nature").length]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
