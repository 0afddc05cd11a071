/*
 * Shows a paged grid of twelve emoji images read from the app's asset folders, one category at a
 * time, and opens the sticker editor for the one tapped. Category taps, arrow presses and the
 * first load all end in changePage. It clears the grid, moves currentPage, fills stickerNames from
 * the cached folder listings and hands the visible slice to loadPageImages. When a category's
 * cached listing is still empty, changePage starts loadEmojiAssets, which lists all five folders
 * off the UI thread and then calls changePage again with the same page action. Paging past either
 * end of a category rolls into the neighbouring category. Each slot's view tag holds its file
 * name, which the sticker click listener turns into an asset path for the editor.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.helper.ImageUriHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class StickerActivity extends BaseActivity {

    /**
     * Page actions passed to changePage: PAGE_OF_NEXT adds one to currentPage and PAGE_OF_PREVIOUS
     * subtracts one.
     */
    private final int PAGE_OF_NEXT = 1;
    private final int PAGE_OF_PREVIOUS = -1;
    /**
     * PAGE_RESET_NOTHING and PAGE_STAY_SAME both leave currentPage alone inside changePage. Only
     * PAGE_STAY_SAME is acted on later, when loadPageImages moves to the category's last page.
     */
    private final int PAGE_RESET_NOTHING = -2;
    private final int PAGE_STAY_SAME = -3;
    /**
     * Besides being the action that sets currentPage back to 0, this value is the starting page,
     * and as a stickerCount it means no names have been counted for the current category yet.
     */
    private final int PAGE_RESET = 0;
    /**
     * Tag for Logger calls, taken from the runtime class name.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * The twelve grid slots; slot k shows stickerNames index currentPage * pageSize + k - 1 and
     * carries that file name as its view tag.
     */
    private ImageView stickerView01;
    private ImageView stickerView02;
    private ImageView stickerView03;
    private ImageView stickerView04;
    private ImageView stickerView05;
    private ImageView stickerView06;
    private ImageView stickerView07;
    private ImageView stickerView08;
    private ImageView stickerView09;
    private ImageView stickerView10;
    private ImageView stickerView11;
    private ImageView stickerView12;
    /**
     * The arrow frames take the clicks, while the icons inside them (nextIcon, previousIcon) only
     * carry the white or dimmed multiply filter.
     */
    private FrameLayout nextFrame;
    private FrameLayout previousFrame;
    /**
     * One spinner per slot, with the same numbering as the sticker views; each is shown while its
     * slot's image loads and hidden on every outcome of that load.
     */
    private ProgressBar loadingBar01;
    private ProgressBar loadingBar02;
    private ProgressBar loadingBar03;
    private ProgressBar loadingBar04;
    private ProgressBar loadingBar05;
    private ProgressBar loadingBar06;
    private ProgressBar loadingBar07;
    private ProgressBar loadingBar08;
    private ProgressBar loadingBar09;
    private ProgressBar loadingBar10;
    private ProgressBar loadingBar11;
    private ProgressBar loadingBar12;
    private ImageView nextIcon;
    private ImageView previousIcon;
    /**
     * Category tabs: each frame takes the click, and its icon is tinted with the theme colour
     * while that category is selected.
     */
    private ImageView smileyEmojiIcon;
    private FrameLayout smileyEmojiFrame;
    private ImageView natureEmojiIcon;
    private FrameLayout natureEmojiFrame;
    private FrameLayout objectsEmojiFrame;
    private ImageView objectsEmojiIcon;
    private FrameLayout placesEmojiFrame;
    private ImageView placesEmojiIcon;
    private FrameLayout symbolsEmojiFrame;
    private ImageView symbolsEmojiIcon;
    /**
     * currentPage is a zero-based page index within the current category. The last page is
     * (stickerCount - 1) / pageSize.
     */
    private int currentPage = PAGE_RESET;
    /**
     * Count of names taken for the current category, or 0 while none are. It is set from
     * stickerNames.size() right after a listing is added, and changePage compares it with the list
     * size to decide whether to reload.
     */
    private int stickerCount = PAGE_RESET;
    /**
     * File names of the current category only, in listing order; resetCategory empties it on every
     * category switch.
     */
    private ArrayList<String> stickerNames = new ArrayList<String>();
    /**
     * Folder prefix joined to a file name for both the image URI and the editor path. changePage
     * replaces it with a slash-terminated folder such as emoji/places/ before it adds any names.
     */
    private String assetFolder = "emoji/smiley";
    /**
     * Exactly one of these flags is true once initViews has run, because it and every select
     * method set one flag true and the other four false. changePage, applyCategoryTint and both
     * rollover methods branch on them.
     */
    private boolean isSmileyCategory = false;
    private boolean isPlacesCategory = false;
    private boolean isObjectsCategory = false;
    private boolean isSymbolsCategory = false;
    private boolean isNatureCategory = false;
    /**
     * Cached asset listings, one per category, kept across category switches. An empty array means
     * the folder has not been listed yet, which makes changePage start loadEmojiAssets; that task
     * fills all five arrays at once.
     */
    private String[] smileyFiles = new String[]{};
    private String[] symbolsFiles = new String[]{};
    private String[] placesFiles = new String[]{};
    private String[] objectsFiles = new String[]{};
    private String[] natureFiles = new String[]{};

    /**
     * Binds every view from the layout set in onCreate, wires the three click listeners, hides and
     * tints the spinners, and opens places as the first category. It must run after
     * initImageLoader, because resetCategory leads to clearStickerViews, which calls
     * imageLoader.cancelDisplayTask on each slot. A null loader would throw at the first slot and
     * leave the rest uncleared.
     */
    private void initViews() {
        this.smileyEmojiIcon = findViewById(R.id.img_smiley_emoji);
        this.smileyEmojiFrame = findViewById(R.id.frm_smiley_emoji);
        this.smileyEmojiFrame.setOnClickListener(this.categoryClickListener);
        this.natureEmojiIcon = findViewById(R.id.img_nature_emoji);
        this.natureEmojiFrame = findViewById(R.id.frm_nature_emoji);
        this.natureEmojiFrame.setOnClickListener(this.categoryClickListener);
        this.objectsEmojiIcon = findViewById(R.id.img_objects_emoji);
        this.objectsEmojiFrame = findViewById(R.id.frm_objects_emoji);
        this.objectsEmojiFrame.setOnClickListener(this.categoryClickListener);
        this.placesEmojiIcon = findViewById(R.id.img_places_emoji);
        this.placesEmojiFrame = findViewById(R.id.frm_places_emoji);
        this.placesEmojiFrame.setOnClickListener(this.categoryClickListener);
        this.symbolsEmojiIcon = findViewById(R.id.img_symbols_emoji);
        this.symbolsEmojiFrame = findViewById(R.id.frm_symbols_emoji);
        this.symbolsEmojiFrame.setOnClickListener(this.categoryClickListener);
        this.nextIcon = findViewById(R.id.img_next);
        this.nextFrame = findViewById(R.id.frm_next);
        this.nextFrame.setOnClickListener(this.pageClickListener);
        this.previousIcon = findViewById(R.id.img_previous);
        this.previousFrame = findViewById(R.id.frm_previous);
        this.previousFrame.setOnClickListener(this.pageClickListener);
        this.stickerView01 = findViewById(R.id.image01);
        this.stickerView01.setOnClickListener(this.stickerClickListener);
        this.stickerView02 = findViewById(R.id.image02);
        this.stickerView02.setOnClickListener(this.stickerClickListener);
        this.stickerView03 = findViewById(R.id.image03);
        this.stickerView03.setOnClickListener(this.stickerClickListener);
        this.stickerView04 = findViewById(R.id.image04);
        this.stickerView04.setOnClickListener(this.stickerClickListener);
        this.stickerView05 = findViewById(R.id.image05);
        this.stickerView05.setOnClickListener(this.stickerClickListener);
        this.stickerView06 = findViewById(R.id.image06);
        this.stickerView06.setOnClickListener(this.stickerClickListener);
        this.stickerView07 = findViewById(R.id.image07);
        this.stickerView07.setOnClickListener(this.stickerClickListener);
        this.stickerView08 = findViewById(R.id.image08);
        this.stickerView08.setOnClickListener(this.stickerClickListener);
        this.stickerView09 = findViewById(R.id.image09);
        this.stickerView09.setOnClickListener(this.stickerClickListener);
        this.stickerView10 = findViewById(R.id.image10);
        this.stickerView10.setOnClickListener(this.stickerClickListener);
        this.stickerView11 = findViewById(R.id.image11);
        this.stickerView11.setOnClickListener(this.stickerClickListener);
        this.stickerView12 = findViewById(R.id.image12);
        this.stickerView12.setOnClickListener(this.stickerClickListener);
        this.loadingBar01 = findViewById(R.id.progressBar01);
        // Spinners start hidden; a slot's spinner appears only when that slot's image load begins.
        this.loadingBar01.setVisibility(View.GONE);
        this.loadingBar02 = findViewById(R.id.progressBar02);
        this.loadingBar02.setVisibility(View.GONE);
        this.loadingBar03 = findViewById(R.id.progressBar03);
        this.loadingBar03.setVisibility(View.GONE);
        this.loadingBar04 = findViewById(R.id.progressBar04);
        this.loadingBar04.setVisibility(View.GONE);
        this.loadingBar05 = findViewById(R.id.progressBar05);
        this.loadingBar05.setVisibility(View.GONE);
        this.loadingBar06 = findViewById(R.id.progressBar06);
        this.loadingBar06.setVisibility(View.GONE);
        this.loadingBar07 = findViewById(R.id.progressBar07);
        this.loadingBar07.setVisibility(View.GONE);
        this.loadingBar08 = findViewById(R.id.progressBar08);
        this.loadingBar08.setVisibility(View.GONE);
        this.loadingBar09 = findViewById(R.id.progressBar09);
        this.loadingBar09.setVisibility(View.GONE);
        this.loadingBar10 = findViewById(R.id.progressBar10);
        this.loadingBar10.setVisibility(View.GONE);
        this.loadingBar11 = findViewById(R.id.progressBar11);
        this.loadingBar11.setVisibility(View.GONE);
        this.loadingBar12 = findViewById(R.id.progressBar12);
        this.loadingBar12.setVisibility(View.GONE);
        // Tinting needs the arrow icons and all twelve spinners already bound, so it comes after
        // the lookups.
        applyThemeTint();
        // Places is the starting category. PAGE_RESET_NOTHING keeps currentPage at the 0 that
        // resetCategory has just set.
        this.isSmileyCategory = false;
        this.isPlacesCategory = true;
        this.isObjectsCategory = false;
        this.isSymbolsCategory = false;
        this.isNatureCategory = false;
        resetCategory(PAGE_RESET_NOTHING);
    }

    /**
     * Called from loadPageImages for each page it draws. On a category's last page it resets the
     * next arrow to the plain white multiply. For example, with 30 stickers the last page is (30 -
     * 1) / 12 = 2. On page 0 it does the same for the previous arrow. Presses at both ends still
     * act, because they roll into a neighbouring category. With twelve or fewer stickers, page 0
     * is also the last page, so both conditions hold.
     */
    private void updateNavArrows() {
        if (this.currentPage == (this.stickerCount - 1) / this.pageSize) {
            enableNextButton();
        }
        if (this.currentPage == PAGE_RESET) {
            enablePreviousButton();
        }
    }

    /**
     * Multiplying by #4D4D4D darkens the next arrow. enableNextButton multiplies by white, which
     * leaves the icon's own colours unchanged.
     */
    private void dimNextButton() {
        int color = Color.parseColor("#4D4D4D");
        this.nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White multiply restores the next arrow's own colours. The page listener and resetCategory
     * use it on every press and switch.
     */
    private void enableNextButton() {
        int color = Color.parseColor("#FFFFFF");
        this.nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same darkening as dimNextButton, applied to the previous arrow. It is reached only from the
     * fallback branch of moveToPreviousCategory.
     */
    private void dimPreviousButton() {
        int color = Color.parseColor("#4D4D4D");
        this.previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White multiply restores the previous arrow's own colours.
     */
    private void enablePreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        this.previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Empties every slot before a new page is drawn and again on destroy. Each slot gets the
     * transparent drawable, a null tag so a tap only logs, and a cancelled display task so a load
     * still running for the old page cannot paint over the new one. Null checks let it run on
     * unbound views. Any exception, such as one from a null imageLoader, ends the whole pass and
     * is only logged.
     */
    private void clearStickerViews() {
        try {
            if (this.stickerView01 != null) {
                this.stickerView01.invalidate();
                this.stickerView01.setImageBitmap(null);
                this.stickerView01.setImageResource(R.drawable.transperent_full);
                // A null tag is what stickerClickListener reads as an empty slot.
                this.stickerView01.setTag(null);
                // Cancelling stops a pending display from the previous page or category from
                // landing in this reused slot.
                this.imageLoader.cancelDisplayTask(this.stickerView01);
            }
            if (this.stickerView02 != null) {
                this.stickerView02.invalidate();
                this.stickerView02.setImageBitmap(null);
                this.stickerView02.setImageResource(R.drawable.transperent_full);
                this.stickerView02.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView02);
            }
            if (this.stickerView03 != null) {
                this.stickerView03.invalidate();
                this.stickerView03.setImageBitmap(null);
                this.stickerView03.setImageResource(R.drawable.transperent_full);
                this.stickerView03.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView03);
            }
            if (this.stickerView04 != null) {
                this.stickerView04.invalidate();
                this.stickerView04.setImageBitmap(null);
                this.stickerView04.setImageResource(R.drawable.transperent_full);
                this.stickerView04.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView04);
            }
            if (this.stickerView05 != null) {
                this.stickerView05.invalidate();
                this.stickerView05.setImageBitmap(null);
                this.stickerView05.setImageResource(R.drawable.transperent_full);
                this.stickerView05.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView05);
            }
            if (this.stickerView06 != null) {
                this.stickerView06.invalidate();
                this.stickerView06.setImageBitmap(null);
                this.stickerView06.setImageResource(R.drawable.transperent_full);
                this.stickerView06.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView06);
            }
            if (this.stickerView07 != null) {
                this.stickerView07.invalidate();
                this.stickerView07.setImageBitmap(null);
                this.stickerView07.setImageResource(R.drawable.transperent_full);
                this.stickerView07.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView07);
            }
            if (this.stickerView08 != null) {
                this.stickerView08.invalidate();
                this.stickerView08.setImageBitmap(null);
                this.stickerView08.setImageResource(R.drawable.transperent_full);
                this.stickerView08.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView08);
            }
            if (this.stickerView09 != null) {
                this.stickerView09.invalidate();
                this.stickerView09.setImageBitmap(null);
                this.stickerView09.setImageResource(R.drawable.transperent_full);
                this.stickerView09.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView09);
            }
            if (this.stickerView10 != null) {
                this.stickerView10.invalidate();
                this.stickerView10.setImageBitmap(null);
                this.stickerView10.setImageResource(R.drawable.transperent_full);
                this.stickerView10.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView10);
            }
            if (this.stickerView11 != null) {
                this.stickerView11.invalidate();
                this.stickerView11.setImageBitmap(null);
                this.stickerView11.setImageResource(R.drawable.transperent_full);
                this.stickerView11.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView11);
            }
            if (this.stickerView12 != null) {
                this.stickerView12.invalidate();
                this.stickerView12.setImageBitmap(null);
                this.stickerView12.setImageResource(R.drawable.transperent_full);
                this.stickerView12.setTag(null);
                this.imageLoader.cancelDisplayTask(this.stickerView12);
            }
            // Hide every spinner as well, so none stays visible over a slot that has just been
            // emptied.
            if (this.loadingBar01 != null) {
                setLoadingBar01Visible(false);
            }
            if (this.loadingBar02 != null) {
                setLoadingBar02Visible(false);
            }
            if (this.loadingBar03 != null) {
                setLoadingBar03Visible(false);
            }
            if (this.loadingBar04 != null) {
                setLoadingBar04Visible(false);
            }
            if (this.loadingBar05 != null) {
                setLoadingBar05Visible(false);
            }
            if (this.loadingBar06 != null) {
                setLoadingBar06Visible(false);
            }
            if (this.loadingBar07 != null) {
                setLoadingBar07Visible(false);
            }
            if (this.loadingBar08 != null) {
                setLoadingBar08Visible(false);
            }
            if (this.loadingBar09 != null) {
                setLoadingBar09Visible(false);
            }
            if (this.loadingBar10 != null) {
                setLoadingBar10Visible(false);
            }
            if (this.loadingBar11 != null) {
                setLoadingBar11Visible(false);
            }
            if (this.loadingBar12 != null) {
                setLoadingBar12Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the file name that loadPageImages stored as the tag. Slots past the end of a short
     * last page keep the null tag from clearStickerViews and only log.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stickerName = (String) v.getTag();
            if (stickerName != null) {
                StickerActivity.this.openStickerEditor(stickerName);
            } else {
                Logger.log(StickerActivity.this.logTag, "No photo");
            }
        }
    };

    /**
     * Builds the editor path by plain concatenation, so assetFolder must end with a slash. With
     * assetFolder emoji/places/ and name a.png, the extra is /android_asset/emoji/places/a.png.
     * finish() removes this screen from the back stack once the editor starts. A failure to start
     * the editor is logged, and the grid stays open.
     */
    private void openStickerEditor(String stickerName) {
        try {
            Intent stickerActivity = new Intent(getApplicationContext(), StikerEdit.class);
            stickerActivity.putExtra("sticker_path", "/android_asset/" + this.assetFolder + stickerName);
            startActivity(stickerActivity);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Finds the tapped tab by reference against the five frames. A tap on the tab that is already
     * selected still runs a full reset back to page 0 of that category.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StickerActivity.this.increaseClickCount();
            if (v == StickerActivity.this.smileyEmojiFrame) {
                StickerActivity.this.selectSmileyCategory(PAGE_RESET_NOTHING);
            } else if (v == StickerActivity.this.natureEmojiFrame) {
                StickerActivity.this.selectNatureCategory(PAGE_RESET_NOTHING);
            } else if (v == StickerActivity.this.objectsEmojiFrame) {
                StickerActivity.this.selectObjectsCategory(PAGE_RESET_NOTHING);
            } else if (v == StickerActivity.this.placesEmojiFrame) {
                StickerActivity.this.selectPlacesCategory(PAGE_RESET_NOTHING);
            } else if (v == StickerActivity.this.symbolsEmojiFrame) {
                StickerActivity.this.selectSymbolsCategory(PAGE_RESET_NOTHING);
            }
        }
    };

    /**
     * Sets the smiley flag alone and resets the category. pageAction goes through to changePage:
     * PAGE_RESET_NOTHING starts on page 0, and PAGE_STAY_SAME (a backward rollover from places)
     * lands on the last page.
     */
    private void selectSmileyCategory(int pageAction) {
        this.isSmileyCategory = true;
        this.isPlacesCategory = false;
        this.isObjectsCategory = false;
        this.isSymbolsCategory = false;
        this.isNatureCategory = false;
        resetCategory(pageAction);
    }

    /**
     * Same pattern for nature: onCategoryLoaded reaches it forward from symbols, and
     * moveToPreviousCategory reaches it backward from smiley.
     */
    private void selectNatureCategory(int pageAction) {
        this.isSmileyCategory = false;
        this.isPlacesCategory = false;
        this.isObjectsCategory = false;
        this.isSymbolsCategory = false;
        this.isNatureCategory = true;
        resetCategory(pageAction);
    }

    /**
     * Same pattern for objects: reached forward from places and backward from symbols.
     */
    private void selectObjectsCategory(int pageAction) {
        this.isSmileyCategory = false;
        this.isPlacesCategory = false;
        this.isObjectsCategory = true;
        this.isSymbolsCategory = false;
        this.isNatureCategory = false;
        resetCategory(pageAction);
    }

    /**
     * Same pattern for places: reached forward from smiley and backward from objects. initViews
     * sets the places flag directly instead of calling this method.
     */
    private void selectPlacesCategory(int pageAction) {
        this.isSmileyCategory = false;
        this.isPlacesCategory = true;
        this.isObjectsCategory = false;
        this.isSymbolsCategory = false;
        this.isNatureCategory = false;
        resetCategory(pageAction);
    }

    /**
     * Same pattern for symbols: reached forward from objects and backward from nature.
     */
    private void selectSymbolsCategory(int pageAction) {
        this.isSmileyCategory = false;
        this.isPlacesCategory = false;
        this.isObjectsCategory = false;
        this.isSymbolsCategory = true;
        this.isNatureCategory = false;
        resetCategory(pageAction);
    }

    /**
     * Zeroing stickerCount and clearing stickerNames forces changePage into its reload branch.
     * That branch sets assetFolder for the newly flagged category and refills the names from the
     * cache or by listing. Both arrows go back to white and the tab icons are retinted before the
     * grid is redrawn.
     */
    private void resetCategory(int pageAction) {
        this.currentPage = PAGE_RESET;
        this.stickerCount = PAGE_RESET;
        this.stickerNames.clear();
        enablePreviousButton();
        enableNextButton();
        applyCategoryTint();
        changePage(pageAction);
    }

    /**
     * Lists all five emoji folders off the UI thread into the cached arrays. Then, on the UI
     * thread, it calls changePage again with the same direction, so the filled array is added to
     * stickerNames. An IOException ends the listing at the failing folder; that folder and the
     * ones after it keep their earlier arrays. showProgress brackets the whole listing.
     */
    private void loadEmojiAssets(final int direction) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Every call lists every folder, not just the selected one, so one listing
                    // serves later category switches without another task.
                    StickerActivity.this.smileyFiles = StickerActivity.this.getAssets().list("emoji/smiley");
                    StickerActivity.this.symbolsFiles = StickerActivity.this.getAssets().list("emoji/symbols");
                    StickerActivity.this.placesFiles = StickerActivity.this.getAssets().list("emoji/places");
                    StickerActivity.this.objectsFiles = StickerActivity.this.getAssets().list("emoji/objects");
                    StickerActivity.this.natureFiles = StickerActivity.this.getAssets().list("emoji/nature");
                } catch (IOException e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the background listing starts.
                StickerActivity.this.showProgress(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                StickerActivity.this.showProgress(false);

                // Runs on the UI thread after doInBackground returns, so changePage sees the
                // arrays written there. Reapplying the direction does no harm for the actions that
                // reach this path from resetCategory and from the empty-grid arrow press.
                // PAGE_RESET_NOTHING and PAGE_STAY_SAME leave currentPage alone, and PAGE_RESET
                // sets it to 0 again.
                changePage(direction);
            }
        }.execute();
    }


    /**
     * A stickerCount of 0 means the current category has no counted names yet, so an arrow press
     * only retries the load from page 0. Otherwise each branch either steps within the category or
     * rolls to a neighbouring one. Every press on a loaded grid also calls increaseClickCount and
     * showInterstitialAd.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StickerActivity.this.stickerCount != PAGE_RESET) {
                // Logs the last page index, (stickerCount - 1) / pageSize, for the current
                // category.
                Logger.log(StickerActivity.this.logTag, "page number:" + ((StickerActivity.this.stickerCount - 1) / StickerActivity.this.pageSize));
                if (v == StickerActivity.this.nextFrame) {
                    // On the last page, next moves to the first page of the following category
                    // through onCategoryLoaded. For example, with 30 stickers, the last page is 29
                    // / 12 = 2.
                    if (StickerActivity.this.currentPage == (StickerActivity.this.stickerCount - 1) / StickerActivity.this.pageSize) {
                        StickerActivity.this.enableNextButton();
                        StickerActivity.this.onCategoryLoaded();
                        StickerActivity.this.increaseClickCount();
                        StickerActivity.this.showInterstitialAd();
                    } else {
                        // Not yet on the last page, so a further page exists: with 30 stickers,
                        // pages 0 and 1 step forward to pages 1 and 2.
                        StickerActivity.this.enablePreviousButton();
                        StickerActivity.this.enableNextButton();
                        StickerActivity.this.changePage(PAGE_OF_NEXT);
                        StickerActivity.this.increaseClickCount();
                        StickerActivity.this.showInterstitialAd();
                    }
                } else if (v == StickerActivity.this.previousFrame) {
                    // Page 0 rolls backward: the previous category opens on its last page through
                    // PAGE_STAY_SAME.
                    if (StickerActivity.this.currentPage == 0) {
                        StickerActivity.this.moveToPreviousCategory();
                        StickerActivity.this.increaseClickCount();
                        StickerActivity.this.showInterstitialAd();
                    } else {
                        // Above page 0, step back one page within the same category; the names are
                        // already loaded, so no listing is needed.
                        StickerActivity.this.enableNextButton();
                        StickerActivity.this.enablePreviousButton();
                        StickerActivity.this.changePage(PAGE_OF_PREVIOUS);
                        StickerActivity.this.increaseClickCount();
                        StickerActivity.this.showInterstitialAd();
                    }
                }
            } else {
                Logger.log(StickerActivity.this.logTag, "total page is " + StickerActivity.this.stickerCount);
                StickerActivity.this.changePage(PAGE_RESET);
            }
        }
    };

    /**
     * Shows the slice of stickerNames that belongs to currentPage, tagging each slot with its name
     * and starting its image load. Slots fill only while names remain. With 30 names on page 2,
     * image_start is 24, slots 1 to 6 get indices 24 to 29, and slots 7 to 12 keep the empty state
     * from clearStickerViews. Nothing happens while stickerNames is empty, which is the case while
     * a listing is pending.
     */
    private void loadPageImages(int pageAction) {
        if (this.stickerNames.size() > 0) {
            // This is the arrival step of a backward rollover into the previous category: it jumps
            // to that category's last page. For example, 29 / 12 = page 2 for 30 stickers.
            if (pageAction == PAGE_STAY_SAME) {
                this.currentPage = (this.stickerCount - 1) / this.pageSize;
                Logger.log(this.logTag, "page number:" + this.currentPage);
            }
            // First index on this page. pageSize equals the twelve slots, so consecutive pages
            // neither overlap nor skip names.
            final int image_start = this.currentPage * this.pageSize;
            // Runs after any PAGE_STAY_SAME jump, so the arrow check sees the final page.
            updateNavArrows();
            if (this.stickerNames.size() > image_start) {
                // The tag is set before the load starts, so a tap opens the editor even while the
                // image is still loading.
                this.stickerView01.setTag(this.stickerNames.get(image_start));
                // getAssetPath builds the loader URI from the same folder and name that
                // openStickerEditor later joins. The listener drives only this slot's spinner.
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start)), this.stickerView01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar01Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner is hidden and the same URI is requested once more
                        // without a listener. A second failure therefore neither shows the spinner
                        // nor starts another retry.
                        StickerActivity.this.setLoadingBar01Visible(false);
                        // image_start is final so the callback can capture it. The name is read
                        // from stickerNames when the callback runs, not when the load started.
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start)),
                                StickerActivity.this.stickerView01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar01Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar01Visible(false);
                    }
                });
            }
            // Slots 2 to 12 repeat slot 1 with offsets 1 to 11. Each is guarded by the list size,
            // so a short last page leaves the later slots empty.
            if (this.stickerNames.size() > image_start + 1) {
                this.stickerView02.setTag(this.stickerNames.get(image_start + 1));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 1)), this.stickerView02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar02Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar02Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 1)),
                                StickerActivity.this.stickerView02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar02Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar02Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 2) {
                this.stickerView03.setTag(this.stickerNames.get(image_start + 2));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 2)), this.stickerView03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar03Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar03Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 2)),
                                StickerActivity.this.stickerView03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar03Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar03Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 3) {
                this.stickerView04.setTag(this.stickerNames.get(image_start + 3));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 3)), this.stickerView04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar04Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar04Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 3)),
                                StickerActivity.this.stickerView04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar04Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar04Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 4) {
                this.stickerView05.setTag(this.stickerNames.get(image_start + 4));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 4)), this.stickerView05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar05Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar05Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 4)),
                                StickerActivity.this.stickerView05);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar05Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar05Visible(false);
                    }
                });
            }
            // Slot 6 takes offset 5: with 30 names on page 2 that is index 29, the last name, so
            // this is the last slot filled on that page.
            if (this.stickerNames.size() > image_start + 5) {
                this.stickerView06.setTag(this.stickerNames.get(image_start + 5));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 5)), this.stickerView06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar06Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar06Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 5)),
                                StickerActivity.this.stickerView06);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar06Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar06Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 6) {
                this.stickerView07.setTag(this.stickerNames.get(image_start + 6));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 6)), this.stickerView07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar07Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar07Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 6)),
                                StickerActivity.this.stickerView07);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar07Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar07Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 7) {
                this.stickerView08.setTag(this.stickerNames.get(image_start + 7));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 7)), this.stickerView08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar08Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar08Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 7)),
                                StickerActivity.this.stickerView08);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar08Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar08Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 8) {
                this.stickerView09.setTag(this.stickerNames.get(image_start + 8));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 8)), this.stickerView09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar09Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar09Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 8)),
                                StickerActivity.this.stickerView09);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar09Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar09Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 9) {
                this.stickerView10.setTag(this.stickerNames.get(image_start + 9));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 9)), this.stickerView10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar10Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar10Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 9)),
                                StickerActivity.this.stickerView10);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar10Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar10Visible(false);
                    }
                });
            }
            if (this.stickerNames.size() > image_start + 10) {
                this.stickerView11.setTag(this.stickerNames.get(image_start + 10));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 10)), this.stickerView11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar11Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar11Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 10)),
                                StickerActivity.this.stickerView11);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar11Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar11Visible(false);
                    }
                });
            }
            // Slot 12 takes the page's last index, image_start + 11. With 24 names on page 1, that
            // is index 23, the final name, so the page is exactly full.
            if (this.stickerNames.size() > image_start + 11) {
                this.stickerView12.setTag(this.stickerNames.get(image_start + 11));
                this.imageLoader.displayImage(ImageUriHelper.getAssetPath(getActivity(), this.assetFolder, this.stickerNames.get(image_start + 11)), this.stickerView12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar12Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setLoadingBar12Visible(false);
                        StickerActivity.this.imageLoader.displayImage(ImageUriHelper.getAssetPath(StickerActivity.this.getActivity(),
                                StickerActivity.this.assetFolder, StickerActivity.this.stickerNames.get(image_start + 11)),
                                StickerActivity.this.stickerView12);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setLoadingBar12Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setLoadingBar12Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Process-wide Universal Image Loader instance, set in initImageLoader. It displays and
     * cancels every slot's image.
     */
    ImageLoader imageLoader;
    /**
     * Names per page, which must match the twelve slots, because loadPageImages fills at most
     * twelve and every page calculation uses this value. For example, 25 names give pages 0 to 2,
     * with a single name on page 2.
     */
    private int pageSize = 12;

    /**
     * Fetches the loader singleton. onCreate calls it before initViews, because the first category
     * reset already uses the loader. A failure is logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Redraws the grid: it clears the grid, applies the page action, then takes one of three
     * paths. If stickerNames reaches past the end of this page, the page is drawn. If the category
     * has no counted names, they are added from the cached listing; when that listing is still
     * empty, loadEmojiAssets fetches it and calls back here. Otherwise the names are complete and
     * this is a short last page, drawn as it is.
     */
    public void changePage(int pageAction) {
        try {
            clearStickerViews();
            if (pageAction == PAGE_OF_NEXT) {
                this.currentPage++;
            } else if (pageAction == PAGE_OF_PREVIOUS) {
                this.currentPage--;
            } else if (pageAction == PAGE_RESET) {
                this.currentPage = PAGE_RESET;
            }
            // Index one past the last slot of the page: page 1 needs 1 * 12 + 12 = 24 names to be
            // full.
            int total_page_reqd = (this.currentPage * this.pageSize) + this.pageSize;
            // Enough names for a full page: with 30 names, pages 0 and 1 take this path.
            if (this.stickerNames.size() >= total_page_reqd) {
                loadPageImages(pageAction);
            } else if (this.stickerCount == PAGE_RESET || this.stickerCount != this.stickerNames.size()) {
                if (this.isSmileyCategory) {
                    this.assetFolder = "emoji/smiley/";
                    // An empty cached array means the folder has not been listed yet.
                    // loadEmojiAssets then calls changePage again with this action after listing,
                    // and on that second pass this branch adds the names.
                    if (this.smileyFiles != null && this.smileyFiles.length == 0) {
                        loadEmojiAssets(pageAction);
                    } else {
                        // resetCategory cleared stickerNames beforehand, so these appended names
                        // are the whole category.
                        Collections.addAll(this.stickerNames, this.smileyFiles);
                    }
                } else if (this.isPlacesCategory) {
                    this.assetFolder = "emoji/places/";
                    if (this.placesFiles != null && this.placesFiles.length == 0) {
                        loadEmojiAssets(pageAction);
                    } else {
                        Collections.addAll(this.stickerNames, this.placesFiles);
                    }
                } else if (this.isObjectsCategory) {
                    this.assetFolder = "emoji/objects/";
                    if (this.objectsFiles != null && this.objectsFiles.length == 0) {
                        loadEmojiAssets(pageAction);
                    } else {
                        Collections.addAll(this.stickerNames, this.objectsFiles);
                    }
                } else if (this.isSymbolsCategory) {
                    this.assetFolder = "emoji/symbols/";
                    if (this.symbolsFiles != null && this.symbolsFiles.length == 0) {
                        loadEmojiAssets(pageAction);
                    } else {
                        Collections.addAll(this.stickerNames, this.symbolsFiles);
                    }
                } else if (this.isNatureCategory) {
                    this.assetFolder = "emoji/nature/";
                    // Same test as the other branches, written the other way round: a null or
                    // non-empty array is added, and an empty one starts the listing.
                    if (this.natureFiles == null || this.natureFiles.length != 0) {
                        Collections.addAll(this.stickerNames, this.natureFiles);
                    } else {
                        loadEmojiAssets(pageAction);
                    }
                }
                // While a listing is pending nothing was added, so stickerCount stays 0 and the
                // grid waits for the second pass from onPostExecute.
                this.stickerCount = this.stickerNames.size();
                // Draw only when the category produced at least one name.
                if (this.stickerCount != PAGE_RESET && this.stickerCount == this.stickerNames.size()) {
                    loadPageImages(pageAction);
                }
            } else {
                // Names are complete but fewer than a full page. With 30 names, page 2 would need
                // 36, so it is drawn here with six slots filled.
                loadPageImages(pageAction);
            }
        } catch (Exception e) {
            // Any exception during the redraw, such as one from Collections.addAll on a null
            // listing, is only logged.
            Logger.logException(e);
        }
    }

    /**
     * Spinner 1 switches between VISIBLE and GONE, so a hidden spinner takes no layout space in
     * its slot.
     */
    public void setLoadingBar01Visible(boolean visible) {
        if (visible) {
            this.loadingBar01.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 2 toggle, driven by slot 2's load listener and hidden by clearStickerViews.
     */
    public void setLoadingBar02Visible(boolean visible) {
        if (visible) {
            this.loadingBar02.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar02.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 3 toggle; it is called with true only from slot 3's onLoadingStarted.
     */
    public void setLoadingBar03Visible(boolean visible) {
        if (visible) {
            this.loadingBar03.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar03.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 4 toggle; every other outcome of slot 4's load (complete, failed, cancelled) hides
     * it again.
     */
    public void setLoadingBar04Visible(boolean visible) {
        if (visible) {
            this.loadingBar04.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar04.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the progress indicator whenever a started activity returns, whatever the request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        showProgress(false);
    }

    /**
     * Sets both arrows to the white multiply, then tints the twelve spinners with the colour saved
     * under APP_COLOR_THEME, or #424242 when none is saved. Color.parseColor throws on a malformed
     * stored value. The catch logs it, and the spinners keep their default colour because the
     * parse happens before any of them is tinted.
     */
    public void applyThemeTint() {
        try {
            int color = Color.parseColor("#FFFFFF");
            this.nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            this.previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            int themecolor = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
            this.loadingBar01.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar02.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar03.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar04.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar05.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar06.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar07.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar08.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar09.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar10.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar11.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
            this.loadingBar12.getIndeterminateDrawable().setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Spinner 5 toggle, following slot 5's load listener.
     */
    public void setLoadingBar05Visible(boolean visible) {
        if (visible) {
            this.loadingBar05.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the previous highlight by setting all five tab icons to the white multiply, then
     * tints only the selected category's icon with the theme colour. resetCategory calls it, so
     * the highlight follows every category change, rollovers included. Unlike applyThemeTint there
     * is no catch here, so an exception from parseColor reaches the caller.
     */
    public void applyCategoryTint() {
        int color = Color.parseColor("#FFFFFF");
        this.smileyEmojiIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        this.symbolsEmojiIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        this.objectsEmojiIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        this.placesEmojiIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        this.natureEmojiIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        int themecolor = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
        if (this.isSmileyCategory) {
            this.smileyEmojiIcon.setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        } else if (this.isPlacesCategory) {
            this.placesEmojiIcon.setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        } else if (this.isObjectsCategory) {
            this.objectsEmojiIcon.setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        } else if (this.isSymbolsCategory) {
            this.symbolsEmojiIcon.setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        } else if (this.isNatureCategory) {
            this.natureEmojiIcon.setColorFilter(themecolor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Spinner 6 toggle, following slot 6's load listener.
     */
    public void setLoadingBar06Visible(boolean visible) {
        if (visible) {
            this.loadingBar06.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar06.setVisibility(View.GONE);
        }
    }

    /**
     * The layout must be set before initViews looks up views, and the loader must be fetched
     * before initViews triggers the first category load. Ad setup runs only when AppUtils reports
     * ads as enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd((int) R.id.adLayout);
            loadInterstitialAd();
        }
    }

    // Past the last page: switch forward to the next category (places, objects, symbols, nature, smiley).
    public void onCategoryLoaded() {
        // The forward cycle is the reverse of moveToPreviousCategory's. Next from a category's
        // last page and then previous therefore returns to the page that was left.
        if (this.isPlacesCategory) {
            Logger.log(this.logTag, "places_emojis_loaded:");
            selectObjectsCategory(PAGE_RESET_NOTHING);
        } else if (this.isObjectsCategory) {
            Logger.log(this.logTag, "objects_emojis_loaded:");
            selectSymbolsCategory(PAGE_RESET_NOTHING);
        } else if (this.isSymbolsCategory) {
            Logger.log(this.logTag, "symbols_emojis_loaded:");
            selectNatureCategory(PAGE_RESET_NOTHING);
        } else if (this.isNatureCategory) {
            Logger.log(this.logTag, "nature_emojis_loaded:");
            selectSmileyCategory(PAGE_RESET_NOTHING);
        } else if (this.isSmileyCategory) {
            Logger.log(this.logTag, "smiley_emojis_loaded:");
            selectPlacesCategory(PAGE_RESET_NOTHING);
        } else {
            dimNextButton();
        }
    }

    /**
     * Spinner 7 toggle, following slot 7's load listener.
     */
    public void setLoadingBar07Visible(boolean visible) {
        if (visible) {
            this.loadingBar07.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar07.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 8 toggle, following slot 8's load listener.
     */
    public void setLoadingBar08Visible(boolean visible) {
        if (visible) {
            this.loadingBar08.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 9 toggle, following slot 9's load listener.
     */
    public void setLoadingBar09Visible(boolean visible) {
        if (visible) {
            this.loadingBar09.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 10 toggle, following slot 10's load listener.
     */
    public void setLoadingBar10Visible(boolean visible) {
        if (visible) {
            this.loadingBar10.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the banner, cancels pending image loads through clearStickerViews, and drops the slot
     * images, all before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        stopBannerAd(true);
        clearStickerViews();
        releaseStickerBitmaps();
        super.onDestroy();
    }

    /**
     * Spinner 11 toggle, following slot 11's load listener.
     */
    public void setLoadingBar11Visible(boolean visible) {
        if (visible) {
            this.loadingBar11.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner 12 toggle, following slot 12's load listener.
     */
    public void setLoadingBar12Visible(boolean visible) {
        if (visible) {
            this.loadingBar12.setVisibility(View.VISIBLE);
        } else {
            this.loadingBar12.setVisibility(View.GONE);
        }
    }

    // Before the first page: switch back to the previous category and open its last page.
    public void moveToPreviousCategory() {
        if (this.isPlacesCategory) {
            Logger.log(this.logTag, "places_emojis_loaded:");
            // PAGE_STAY_SAME survives resetCategory's return to page 0. It makes loadPageImages
            // jump to the last page once the names are in, even when they arrive later through
            // loadEmojiAssets.
            selectSmileyCategory(PAGE_STAY_SAME);
        } else if (this.isObjectsCategory) {
            Logger.log(this.logTag, "objects_emojis_loaded:");
            selectPlacesCategory(PAGE_STAY_SAME);
        } else if (this.isSymbolsCategory) {
            Logger.log(this.logTag, "symbols_emojis_loaded:");
            selectObjectsCategory(PAGE_STAY_SAME);
        } else if (this.isNatureCategory) {
            Logger.log(this.logTag, "nature_emojis_loaded:");
            selectSymbolsCategory(PAGE_STAY_SAME);
        } else if (this.isSmileyCategory) {
            Logger.log(this.logTag, "smiley_emojis_loaded:");
            selectNatureCategory(PAGE_STAY_SAME);
        } else {
            dimPreviousButton();
        }
    }

    /**
     * Drops the images of all twelve slots in three passes: bitmap, resource 0, then drawable.
     * Each pass has its own try, so an exception in one does not skip the next. onDestroy calls it
     * after clearStickerViews has already cancelled the pending loads.
     */
    public void releaseStickerBitmaps() {
        try {
            this.stickerView01.setImageBitmap(null);
            this.stickerView02.setImageBitmap(null);
            this.stickerView03.setImageBitmap(null);
            this.stickerView04.setImageBitmap(null);
            this.stickerView05.setImageBitmap(null);
            this.stickerView06.setImageBitmap(null);
            this.stickerView07.setImageBitmap(null);
            this.stickerView08.setImageBitmap(null);
            this.stickerView09.setImageBitmap(null);
            this.stickerView10.setImageBitmap(null);
            this.stickerView11.setImageBitmap(null);
            this.stickerView12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            this.stickerView01.setImageResource(0);
            this.stickerView02.setImageResource(0);
            this.stickerView03.setImageResource(0);
            this.stickerView04.setImageResource(0);
            this.stickerView05.setImageResource(0);
            this.stickerView06.setImageResource(0);
            this.stickerView07.setImageResource(0);
            this.stickerView08.setImageResource(0);
            this.stickerView09.setImageResource(0);
            this.stickerView10.setImageResource(0);
            this.stickerView11.setImageResource(0);
            this.stickerView12.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            this.stickerView01.setImageDrawable(null);
            this.stickerView02.setImageDrawable(null);
            this.stickerView03.setImageDrawable(null);
            this.stickerView04.setImageDrawable(null);
            this.stickerView05.setImageDrawable(null);
            this.stickerView06.setImageDrawable(null);
            this.stickerView07.setImageDrawable(null);
            this.stickerView08.setImageDrawable(null);
            this.stickerView09.setImageDrawable(null);
            this.stickerView10.setImageDrawable(null);
            this.stickerView11.setImageDrawable(null);
            this.stickerView12.setImageDrawable(null);
        } catch (Exception e2) {
            Logger.logException(e2);
        }
    }
}
