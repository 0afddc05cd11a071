/*
 * Shows the user's saved frames as a paged grid of nine tiles, with next and previous controls and
 * a tile tap that opens a full viewer. loadFrames posts to the main handler, refills frameList
 * from AppUtils.getSavedFrames when permissions are granted, then calls changePage. changePage
 * clears every tile, moves currentPage, and hands off to loadPageImages, which tags each tile with
 * its FrameItem and starts an asynchronous ImageLoader display. Tapping a tile turns its position
 * into an absolute list index and starts ImageViewsActivity for request 555; the result reloads
 * the list with mode 2 so the grid stays on a page that still has items.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.helper.ImageUriHelper;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.FrameItem;

import java.util.ArrayList;

public class MyWorksActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own name.
     */
    private String tag = this.getClass().getSimpleName();
    ImageLoader imageLoader;
    private ImageView nextImage;
    private ImageView previousImage;

    private ImageView imageView01;
    private ImageView imageView02;
    private ImageView imageView03;
    private ImageView imageView04;
    private ImageView imageView05;
    private ImageView imageView06;
    private ImageView imageView07;
    private ImageView imageView08;
    private ImageView imageView09;
    private ProgressBar progressBar01;
    private ProgressBar progressBar02;
    private ProgressBar progressBar03;
    private ProgressBar progressBar04;
    private ProgressBar progressBar05;
    private ProgressBar progressBar06;
    private ProgressBar progressBar07;
    private ProgressBar progressBar08;
    private ProgressBar progressBar09;
    private FrameLayout nextFrame;
    private FrameLayout previousFrame;
    private TextView noMediaText;
    private TextView pageText;

    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so posted reloads run there after the current callback returns.
     */
    private Handler handler = new Handler();
    /**
     * Every tile, index and page count is derived from this list; loadFrames clears and refills
     * it.
     */
    private ArrayList<FrameItem> frameList = new ArrayList<>();
    /**
     * Must equal the number of tile views: the click index offsets (0 to 8) and the nine bind
     * blocks in loadPageImages are written for exactly nine.
     */
    private int imagesPerPage = 9;
    /**
     * Zero-based page index; the page label shows currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Set only in loadPageImages and only when the list is non-empty, so after the list empties it
     * keeps its last value.
     */
    private int totalImages = 0;

    /**
     * Shared by all nine tiles; the tapped view is matched by identity to find its slot on the
     * page.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean hasAccess = true;
            // Without permission the request is raised and nothing else happens, so the user has
            // to tap again after granting it.
            if (!hasPermissions()) {
                hasAccess = false;
                askPermissions(AppConstants.ACCESS_REQUEST);
            }
            if (hasAccess) {

                int index = 0;
                // The tag is the FrameItem bound in loadPageImages; clearImageViews resets it to
                // null, so a tap on an empty tile lands in the "No photo" branch.
                FrameItem selectedFrameItem = (FrameItem) v.getTag();
                if (selectedFrameItem != null) {
                    // Absolute index is page start plus slot offset. Example: on the second page
                    // (currentPage 1), tapping imageView04 gives 1 * 9 + 3 = 12.
                    index = (currentPage * imagesPerPage);
                    if (v == imageView01) {
                        // do nothing. index already initialised
                    } else if (v == imageView02) {
                        index = index + 1;
                    } else if (v == imageView03) {
                        index = index + 2;
                    } else if (v == imageView04) {
                        index = index + 3;
                    } else if (v == imageView05) {
                        index = index + 4;
                    } else if (v == imageView06) {
                        index = index + 5;
                    } else if (v == imageView07) {
                        index = index + 6;
                    } else if (v == imageView08) {
                        index = index + 7;
                    } else if (v == imageView09) {
                        index = index + 8;
                    }

                    // Both the item and its absolute index go to the viewer, together with
                    // totalImages.
                    openImageViewer(selectedFrameItem, index);

                } else {
                    Logger.log(tag, "No photo");
                }
            }
        }
    };

    /**
     * Handles both navigation frames; every branch, including a refused move at either edge,
     * counts a click and tries to show an interstitial ad.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // totalImages stays 0 until a non-empty list has been loaded, so paging is ignored
            // before that.
            if (totalImages != 0) {
                if (v == nextFrame) {

                    Logger.log(tag, "page number:" + totalImages / imagesPerPage);
                    // Integer division gives the last page index when the count is not a multiple
                    // of nine. Example: 20 items gives 20 / 9 = 2, so pages 0, 1 and 2 exist and a
                    // next tap on page 2 does not move.
                    if (currentPage == (totalImages / imagesPerPage)) {
                        applyPrevColorDark();
                        increaseClickCount();
                        showInterstitialAd();

                    } else {
                        // Covers counts that are exact multiples of nine, where the division above
                        // gives one page too many. Example: 18 items gives 18 / 9 = 2, but on page
                        // 1 the next start is (1 + 1) * 9 = 18, which equals the size, so the page
                        // does not advance.
                        int start = (currentPage + 1) * imagesPerPage;
                        if (frameList.size() == start) {
                            applyPrevColorDark();
                            increaseClickCount();
                            showInterstitialAd();
                        } else {
                            applyPrevColorLight();
                            applyNextColorLight();
                            // Mode 1 increments currentPage before the new page is bound.
                            changePage(1);

                            increaseClickCount();
                            showInterstitialAd();
                        }
                    }
                } else if (v == previousFrame) {

                    // Page 0 is the first page, so a previous tap there does not move.
                    if (currentPage == 0) {
                        applyNextColorDark();
                        increaseClickCount();
                        showInterstitialAd();
                    } else {
                        applyPrevColorLight();
                        applyNextColorLight();
                        // Mode -1 decrements currentPage; it is only reached when currentPage is
                        // above 0, so the index cannot go negative through this path.
                        changePage(-1);

                        increaseClickCount();
                        showInterstitialAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalImages);
            }
        }
    };

    private void applyPrevColorDark() {
        Color.parseColor("#4D4D4D");
    }

    private void applyPrevColorLight() {
        Color.parseColor("#424242");
    }

    private void applyNextColorDark() {
        Color.parseColor("#4D4D4D");
    }

    private void applyNextColorLight() {
        Color.parseColor("#424242");
    }


    /**
     * Binds up to nine consecutive items starting at currentPage * 9 onto the tiles in order;
     * slots past the end of the list are left as clearImageViews set them. Should be called after
     * clearImageViews so stale tags and loads from the previous page are gone.
     */
    private void loadPageImages() {

        int size = frameList.size();
        // An empty list binds nothing and leaves totalImages and the page label unchanged.
        if (size > 0) {
            totalImages = size;
            Logger.log(tag, "total images :" + totalImages);
            pageText.setText("" + (currentPage + 1));
            // Captured by the listeners below, so each retry reloads the same item the tile was
            // bound to. Example: page 2 starts at 2 * 9 = 18 and fills tiles from items 18 to 26
            // as far as the list reaches.
            int start = currentPage * imagesPerPage;

            updateNavButtons();

            // Each block checks the list size first, so a short last page binds only the tiles it
            // has items for. Example: 20 items on page 2 bind only start = 18 and 19, tiles one
            // and two.
            if (frameList.size() > start) {
                // The tag is set before loading starts, so the tile is clickable even while its
                // image is still loading.
                imageView01.setTag(frameList.get(start));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start)), imageView01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress01Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress01Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner is hidden and the same URI is displayed once more
                        // without a listener, so a second failure shows no progress and triggers
                        // no further retry.
                        setProgress01Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start)), imageView01);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress01Visible(false);
                    }
                });
            }

            // Same pattern as the first tile, offset by one; the following blocks repeat it for
            // offsets 2 to 8, each with its own progress bar.
            if (frameList.size() > (start + 1)) {
                imageView02.setTag(frameList.get(start + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 1)), imageView02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress02Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress02Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress02Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 1)), imageView02);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress02Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 2)) {
                imageView03.setTag(frameList.get(start + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 2)), imageView03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress03Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress03Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress03Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 2)), imageView03);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress03Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 3)) {
                imageView04.setTag(frameList.get(start + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 3)), imageView04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress04Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress04Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress04Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 3)), imageView04);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress04Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 4)) {
                imageView05.setTag(frameList.get(start + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 4)), imageView05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress05Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress05Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress05Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 4)), imageView05);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress05Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 5)) {
                imageView06.setTag(frameList.get(start + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 5)), imageView06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress06Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress06Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress06Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 5)), imageView06);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress06Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 6)) {
                imageView07.setTag(frameList.get(start + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 6)), imageView07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress07Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress07Visible(false);


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress07Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 6)), imageView07);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress07Visible(false);
                    }
                });

            }
            if (frameList.size() > (start + 7)) {
                imageView08.setTag(frameList.get(start + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 7)), imageView08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress08Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress08Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress08Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 7)), imageView08);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress08Visible(false);
                    }
                });

            }
            // The ninth and last slot, offset 8, the highest index a page can reach.
            if (frameList.size() > (start + 8)) {
                imageView09.setTag(frameList.get(start + 8));

                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 8)), imageView09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress09Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress09Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress09Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), frameList.get(start + 8)), imageView09);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress09Visible(false);
                    }
                });

            }
        }
    }

    /**
     * Resets every tile to the transparent placeholder, clears its tag, and cancels any pending
     * ImageLoader task for it, so a slow load from the previous page cannot land on a tile after
     * the page changes. Any exception is logged rather than thrown.
     */
    private void clearImageViews() {

        try {


            if (imageView01 != null) {
                imageView01.invalidate();
                imageView01.setImageBitmap(null);
                imageView01.setImageResource(R.drawable.transperent_full);
                imageView01.setTag(null);
                // Cancelling after the tag is cleared means a late callback for this view finds no
                // item bound to it.
                imageLoader.cancelDisplayTask(imageView01);


            }
            if (imageView02 != null) {
                imageView02.invalidate();
                imageView02.setImageBitmap(null);
                imageView02.setImageResource(R.drawable.transperent_full);
                imageView02.setTag(null);
                imageLoader.cancelDisplayTask(imageView02);

            }
            if (imageView03 != null) {
                imageView03.invalidate();
                imageView03.setImageBitmap(null);
                imageView03.setImageResource(R.drawable.transperent_full);
                imageView03.setTag(null);

                imageLoader.cancelDisplayTask(imageView03);

            }if (imageView04 != null) {
                imageView04.invalidate();
                imageView04.setImageBitmap(null);
                imageView04.setImageResource(R.drawable.transperent_full);
                imageView04.setTag(null);

                imageLoader.cancelDisplayTask(imageView04);

            }if (imageView05 != null) {
                imageView05.invalidate();
                imageView05.setImageBitmap(null);
                imageView05.setImageResource(R.drawable.transperent_full);
                imageView05.setTag(null);

                imageLoader.cancelDisplayTask(imageView05);

            }if (imageView06 != null) {

                imageView06.invalidate();
                imageView06.setImageBitmap(null);
                imageView06.setImageResource(R.drawable.transperent_full);
                imageView06.setTag(null);
                imageLoader.cancelDisplayTask(imageView06);
            }if (imageView07 != null) {
                imageView07.invalidate();
                imageView07.setImageBitmap(null);
                imageView07.setImageResource(R.drawable.transperent_full);
                imageView07.setTag(null);

                imageLoader.cancelDisplayTask(imageView07);

            }if (imageView08 != null) {
                imageView08.invalidate();
                imageView08.setImageBitmap(null);
                imageView08.setImageResource(R.drawable.transperent_full);
                imageView08.setTag(null);

                imageLoader.cancelDisplayTask(imageView08);

            }if (imageView09 != null) {
                imageView09.invalidate();
                imageView09.setImageBitmap(null);
                imageView09.setImageResource(R.drawable.transperent_full);
                imageView09.setTag(null);

                imageLoader.cancelDisplayTask(imageView09);
            }

            // Hides every spinner, since cancelled loads may never reach a callback that would
            // hide it.
            if (progressBar01 != null) {
                setProgress01Visible(false);
            }
            if (progressBar02 != null) {
                setProgress02Visible(false);
            }
            if (progressBar03 != null) {
                setProgress03Visible(false);
            }
            if (progressBar04 != null) {
                setProgress04Visible(false);
            }
            if (progressBar05 != null) {
                setProgress05Visible(false);
            }
            if (progressBar06 != null) {
                setProgress06Visible(false);
            }
            if (progressBar07 != null) {
                setProgress07Visible(false);
            }
            if (progressBar08 != null) {
                setProgress08Visible(false);
            }
            if (progressBar09 != null) {
                setProgress09Visible(false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Serializes the item to JSON with Gson and passes it, the start index and the total as string
     * extras; any failure is logged and no activity is started.
     */
    private void openImageViewer(FrameItem frameItem, int index) {
        try {
            Gson gson = new Gson();
            String frameCategory = gson.toJson(frameItem);
            Logger.log(tag, "FrameCategory::" + frameCategory);


            Intent intent = new Intent(this, ImageViewsActivity.class);
            // Both numbers are sent as strings, so the receiving activity has to parse them back
            // to integers.
            intent.putExtra("start", "" + index);
            intent.putExtra("total", "" + totalImages);
            intent.putExtra("FrameCategory", frameCategory);
            // Request code 555 has to match the check in onActivityResult, or the grid will not
            // reload when the viewer closes.
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * ImageLoader.getInstance returns the shared loader; it has to be assigned before any page is
     * loaded because clearImageViews and loadPageImages call it.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Looks up and wires every view, hides all spinners, tints them, and then requests the first
     * load. The order matters: applyProgressTheme and the load dereference views found here.
     */
    private void initViews() {

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);


        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        imageView01 = (ImageView) findViewById(R.id.image01);
        imageView01.setOnClickListener(imageClickListener);

        imageView02 = (ImageView) findViewById(R.id.image02);
        imageView02.setOnClickListener(imageClickListener);

        imageView03 = (ImageView) findViewById(R.id.image03);
        imageView03.setOnClickListener(imageClickListener);

        imageView04 = (ImageView) findViewById(R.id.image04);
        imageView04.setOnClickListener(imageClickListener);

        imageView05 = (ImageView) findViewById(R.id.image05);
        imageView05.setOnClickListener(imageClickListener);

        imageView06 = (ImageView) findViewById(R.id.image06);
        imageView06.setOnClickListener(imageClickListener);

        imageView07 = (ImageView) findViewById(R.id.image07);
        imageView07.setOnClickListener(imageClickListener);

        imageView08 = (ImageView) findViewById(R.id.image08);
        imageView08.setOnClickListener(imageClickListener);

        imageView09 = (ImageView) findViewById(R.id.image09);
        imageView09.setOnClickListener(imageClickListener);

        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);


        // Needs all nine progress bars assigned above.
        applyProgressTheme();

        // Mode -2 matches no branch in changePage, so currentPage keeps its starting value of 0
        // and the page is simply loaded. The load is posted, so it runs after onCreate has
        // finished.
        loadFrames(-2);

    }

    /**
     * Shows the no-media text when the list is empty and hides it otherwise, changing visibility
     * only when it actually differs.
     */
    private void updateEmptyView() {
        if (frameList != null && frameList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            applyNextColorDark();
            applyPrevColorDark();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    private void updateNavButtons() {
        if (currentPage == (totalImages / imagesPerPage)) {
            applyPrevColorDark();

        }
        if (currentPage == 0) {
            applyNextColorDark();

        }
    }

    /**
     * Reloads asynchronously on the main handler; changeMode is passed unchanged to changePage.
     */
    public void loadFrames(final int changeMode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared even without permission, so a revoked permission leaves an
                // empty grid and the no-media text.
                frameList.clear();
                if (hasPermissions()) {
                    ArrayList<FrameItem> items = AppUtils.getSavedFrames();
                    frameList.addAll(items);
                    // Only reached with permission; without it changePage is skipped and the tiles
                    // keep whatever they showed before.
                    changePage(changeMode);
                }

                // Runs in both cases, after the list has been refilled.
                updateEmptyView();
            }
        });
    }

    /**
     * Modes: 1 goes to the next page, -1 to the previous, 0 back to the first, 2 checks the
     * current page still has items after a reload, and any other value keeps the page. Every mode
     * clears the tiles first and ends by binding the resulting page.
     */
    public void changePage(int mode) {
        try {

            // Clearing first makes sure tiles beyond the new page's last item do not keep images
            // or tags from the previous page.
            clearImageViews();

            if (mode == 1) {
                currentPage++;
            } else if (mode == -1) {
                currentPage--;
            } else if (mode == 0) {
                currentPage = 0;
            } else if (mode == 2 && frameList.size() > 0) {
                // Mode 2 follows a return from the viewer, when the list may have shrunk. Example:
                // 10 items on page 1 (start 9), one removed leaves size 9, which is not above 9,
                // so the page has nothing left to show.
                int start = (currentPage) * imagesPerPage;
                Logger.log(tag, "frameData.size():" + frameList.size());
                Logger.log(tag, "start:" + start);
                if (frameList.size() > start) {
                    Logger.log(tag, "No Need previous click");
                } else {
                    Logger.log(tag, "Need previous click");
                    // Goes through the previous button's listener, which moves back with
                    // changePage(-1) while currentPage is above 0 and also counts a click and
                    // tries to show an interstitial ad. That listener still sees the old
                    // totalImages.
                    previousFrame.performClick();
                }
            }
            // When performClick has already loaded the previous page, this binds it a second time
            // after another clear.
            loadPageImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Each of the nine progress helpers toggles between VISIBLE and GONE; GONE removes the bar
     * from layout rather than just hiding it.
     */
    public void setProgress01Visible(boolean show) {
        if (show) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setProgress02Visible(boolean show) {
        if (show) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgress03Visible(boolean show) {
        if (show) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgress04Visible(boolean show) {
        if (show) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Tints every spinner with the saved theme colour; a malformed colour string makes
     * Color.parseColor throw, which is caught, and the bars keep their default look.
     */
    public void applyProgressTheme() {
        try {
            String defaultColor = "#424242";
            Color.parseColor(defaultColor);
            // Falls back to the default colour when no theme preference is stored.
            String themeColor = AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", defaultColor);

            int color = Color.parseColor(themeColor);
            // MULTIPLY blends the colour with the indeterminate drawable's own pixels.
            progressBar01.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress05Visible(boolean show) {
        if (show) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all nine tiles three separate ways, each in its own try block, so an exception in one
     * step does not skip the others.
     */
    public void clearAllImages() {
        try {
            imageView01.setImageBitmap(null);
            imageView02.setImageBitmap(null);
            imageView03.setImageBitmap(null);
            imageView04.setImageBitmap(null);
            imageView05.setImageBitmap(null);
            imageView06.setImageBitmap(null);
            imageView07.setImageBitmap(null);
            imageView08.setImageBitmap(null);
            imageView09.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Resource id 0 is not a valid resource, so ImageView shows no image from it.
            imageView01.setImageResource(0);
            imageView02.setImageResource(0);
            imageView03.setImageResource(0);
            imageView04.setImageResource(0);
            imageView05.setImageResource(0);
            imageView06.setImageResource(0);
            imageView07.setImageResource(0);
            imageView08.setImageResource(0);
            imageView09.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            imageView01.setImageDrawable(null);
            imageView02.setImageDrawable(null);
            imageView03.setImageDrawable(null);
            imageView04.setImageDrawable(null);
            imageView05.setImageDrawable(null);
            imageView06.setImageDrawable(null);
            imageView07.setImageDrawable(null);
            imageView08.setImageDrawable(null);
            imageView09.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress06Visible(boolean show) {
        if (show) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setProgress07Visible(boolean show) {
        if (show) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgress08Visible(boolean show) {
        if (show) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgress09Visible(boolean show) {
        if (show) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads whenever the viewer with request 555 returns, whatever the result code, because the
     * viewer may have changed the saved frames.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the flag before the reload is scheduled.
        setExternalLaunch(false);
        if (requestCode == 555) {

            try {

                // Mode 2 keeps the current page unless the shrunken list no longer reaches it.
                loadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Builds the grid, then loads ads only when AppUtils reports them enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallary);
        // Must run before initViews, whose posted load uses imageLoader.
        initImageLoader();
        initViews();
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    /**
     * Stops the banner, cancels pending image loads, and drops the tiles' drawables before the
     * activity is torn down.
     */
    @Override
    public void onDestroy() {
        stopBannerAd(true);
        // Cancelling here keeps image tasks from delivering into views of a destroyed activity.
        clearImageViews();
        clearAllImages();
        super.onDestroy();
    }
}
