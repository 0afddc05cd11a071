/*
 * Shows saved images one at a time in a full-screen zoomable view, with next and previous
 * navigation plus delete, wallpaper and share actions on the shown image. onCreate reads a start
 * index, a total and an optional JSON FrameItem from the intent, then posts a list reload to a
 * Handler and wires the views. The posted reload fills imageList from AppUtils.getSavedFrames and
 * resets totalCount to the list size. Navigation moves currentIndex, and selectCurrentItem copies
 * that item into currentImage, which displayImage loads through Universal Image Loader and the
 * action handlers read. A delete calls reloadImages(1), whose navigateAfterLoad picks a
 * neighbouring index or leaves the screen when nothing remains.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.helper.ImageUriHelper;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.FrameItem;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.zoom.ImageZoomAttacher;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen viewer that pages through the images returned by AppUtils.getSavedFrames. It offers
 * share, set-as-wallpaper and a delete-icon action on the current image, with pinch zoom through
 * ImageZoomAttacher.
 */
public class ImageViewsActivity extends BaseActivity {
    private ImageView previousImage;
    private ImageView nextImage;
    private ImageView shareImageView;
    private ImageView downloadImageView;
    private ImageView wallpaperImageView;
    private ImageView fullImageView;
    private FrameLayout nextButton;
    ImageLoader imageLoader;
    private FrameLayout previousButton;
    private FrameLayout downloadButton;
    private FrameLayout wallpaperButton;
    private FrameLayout shareButton;
    Handler handler;
    /**
     * Item on screen: taken from the FrameCategory extra or from imageList at currentIndex; while
     * it is null the action listener ignores clicks.
     */
    private FrameItem currentImage;
    /**
     * At most one share dialog is kept; dismissShareDialog closes and clears it before a new one
     * is built and when a share target is tapped.
     */
    private AlertDialog shareDialog;
    private ImageZoomAttacher imageAttacher;
    private boolean imageLoaded;
    /**
     * Filled only inside the Runnable posted by reloadImages, which clears it first, so it never
     * holds entries from two reads.
     */
    private ArrayList<FrameItem> imageList;
    /**
     * currentIndex starts from the "start" extra and totalCount from the "total" extra; each
     * reload replaces totalCount with the list size. Right after a delete currentIndex may equal
     * totalCount until navigateAfterLoad moves it.
     */
    private int currentIndex, totalCount;
    private String tag = getClass().getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // Must exist before reloadImages, which posts to it; created in onCreate, it runs its work
        // on the main thread after onCreate returns.
        handler = new Handler();
        imageList = new ArrayList<FrameItem>();
        currentIndex = totalCount = 0;
        imageLoaded = false;
        // reloadImages posts its work to the handler, so imageList is still empty when initViews
        // runs below. Without a FrameCategory extra, selectCurrentItem there finds no item, and
        // the posted reload shows the item at currentIndex once the list is read.
        readIntentExtras();
        // imageLoader has to be set before initViews, because initViews may call displayImage at
        // once.
        initImageLoader();
        reloadImages(0);
        initViews();
        // Banner and interstitial are loaded only when AppUtils reports ads enabled for this
        // activity.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        // A failure while stopping the banner is logged so that super.onDestroy still runs.
        try {
            stopBannerAd(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * "start" and "total" are read as strings and parsed as decimal integers, so an int extra or a
     * non-numeric string throws out of onCreate. Example: start "3" and total "10" give
     * currentIndex 3 and totalCount 10 until the reload replaces the count.
     */
    private void readIntentExtras() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras.containsKey("start")) {
                currentIndex = Integer.parseInt(intentExtras
                        .getString("start"));
            }
            if (intentExtras.containsKey("total")) {
                totalCount = Integer.parseInt(intentExtras
                        .getString("total"));
            }
            if (intentExtras.containsKey("FrameCategory")) {
                String jsonData = intentExtras.getString("FrameCategory");
                Logger.log(tag, "FrameCategory Image Deatails::" + jsonData);
                // Gson turns the JSON into a FrameItem; when this key is present initViews
                // displays that item directly instead of looking it up by index.
                currentImage = new Gson().fromJson(jsonData, FrameItem.class);
            }
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception t) {
            Logger.logException(t);
        }
    }

    /**
     * Finds the controls and attaches listeners: the three action buttons share shareClickListener
     * and the two arrows share navClickListener. The zoom attacher wraps the full image view with
     * CENTER_INSIDE before any image is displayed.
     */
    private void initViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);
        shareImageView = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(shareClickListener);
        downloadImageView = (ImageView) findViewById(R.id.imgDownload);
        downloadImageView.setImageResource(R.drawable.ic_delete);
        downloadButton = (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(shareClickListener);
        wallpaperImageView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(shareClickListener);
        fullImageView = (ImageView) findViewById(R.id.imgFullPhoto);
        imageAttacher = new ImageZoomAttacher(fullImageView);
        imageAttacher
                .setScaleType(ScaleType.CENTER_INSIDE);
        applyDefaultColor();
        // An item passed in the intent is shown at once; otherwise the index lookup runs, which
        // finds nothing until the posted reload has filled imageList.
        if (currentImage != null) {
            displayImage();
        } else {
            selectCurrentItem();
        }
    }

    /**
     * Handles delete, wallpaper and share. Storage permission is checked first; if it is missing
     * the request is made and the click is dropped, so the user has to tap again after granting.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permissionRequested = false;
            if (!hasPermissions()) {
                askPermissions(AppConstants.STORAGE_PERMISSION_REQUEST);
                permissionRequested = true;
            }
            if (permissionRequested) {
                return;
            }
            if (currentImage != null) {
                // The download slot shows the delete icon (set in initViews): the picture's file
                // is deleted and dropped from the gallery, then the list is reread and the view
                // moves to a neighbouring image.
                if (v == downloadButton) {
                    // An empty or null path has no file to delete, so only a toast is shown and
                    // the list is not reloaded.
                    if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
                        File picFile = new File(currentImage.filePath);
                        // The return value of delete is not checked; the gallery refresh and the
                        // reload run either way.
                        picFile.delete();
                        ((MyApplication) getApplication()).refreshGallery(picFile);
                        reloadImages(1);
                    } else {
                        messageHelper.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    onWallpaperClick();
                } else if (v == shareButton) {
                    onShareClick();
                }
            }
        }
    };
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both arrows share this listener and are told apart by identity.
            if (v == nextButton) {
                showNext();
            } else if (v == previousButton) {
                showPrevious();
            }
        }
    };

    private void setNextDisabledColor() {
        int color = Color.parseColor("#4D4D4D");
    }

    /**
     * Runs after each successful load. With totalCount 1 and currentIndex 0 both branches apply.
     */
    private void updateArrowColors() {
        if (currentIndex == (totalCount - 1)) {
            setNextDisabledColor();
        }
        if (currentIndex == 0) {
            setPrevDisabledColor();
        }
    }

    private void setNextEnabledColor() {
        int color = Color.parseColor("#FFFFFF");
    }

    private void setPrevDisabledColor() {
        int color = Color.parseColor("#4D4D4D");
    }

    private void setPrevEnabledColor() {
        int color = Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only while currentIndex < totalCount - 1; with totalCount 5 and currentIndex 4
     * the index stays at 4. Both branches call increaseClickCount and showInterstitialAd, so a tap
     * at the end still counts.
     */
    private void showNext() {
        if (currentIndex < (totalCount - 1)) {
            currentIndex++;
            setNextEnabledColor();
            setPrevEnabledColor();
            selectCurrentItem();
            increaseClickCount();
            showInterstitialAd();
        } else {
            setNextDisabledColor();
            increaseClickCount();
            showInterstitialAd();
        }
    }

    /**
     * Mirror of showNext: moves back only while currentIndex > 0, and counts the click and offers
     * the interstitial in both branches.
     */
    private void showPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            setNextEnabledColor();
            setPrevEnabledColor();
            selectCurrentItem();
            increaseClickCount();
            showInterstitialAd();
        } else {
            setPrevDisabledColor();
            increaseClickCount();
            showInterstitialAd();
        }
    }

    /**
     * The size check leaves currentImage unchanged when the list is not loaded yet or the index is
     * past its end. A negative index from the "start" extra makes get throw, and that exception is
     * caught and logged.
     */
    private void selectCurrentItem() {
        try {
            if (imageList.size() > currentIndex) {
                currentImage = imageList.get(currentIndex);
                displayImage();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Clears the view first so the old picture is not left showing while the new one loads. The
     * loader callbacks drive the UI: start shows progress and disables the action buttons, and
     * only a completed load re-enables them.
     */
    private void displayImage() {
        fullImageView.setImageResource(android.R.color.transparent);
        fullImageView.setImageBitmap(null);

        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivity(), currentImage),
                fullImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgress(true);
                        disableShareButtons();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                   Bitmap loadedImage) {
                        try {
                            showProgress(false);
                            // Resets zoom so a scale from the previous picture does not carry
                            // over, then asks the attacher to update for the newly set bitmap.
                            imageAttacher.resetScale();
                            imageAttacher.update();
                            imageLoaded = true;
                            enableShareButtons();
                            updateArrowColors();
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                   FailReason failReason) {
                        try {
                            showProgress(false);
                            // After a failure the action buttons stay disabled, because only
                            // onLoadingComplete enables them.
                            messageHelper.showToast(getActivity(),
                                    getString(R.string.Fail_to_load_image));
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            // A cancelled load hides progress but also leaves the action buttons
                            // disabled.
                            showProgress(false);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                });
    }

    private void enableShareButtons() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableShareButtons() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Dismisses only if showing, then cancels and drops the reference, so the next showShareDialog
     * call builds a fresh dialog.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a non-empty filePath; items without one get a toast instead of the wallpaper flow.
     */
    private void onWallpaperClick() {
        if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
            setAsWallpaper(currentImage.filePath);
        } else {
            messageHelper.showToast(getActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Builds a share dialog showing a preview of the file at finalPath, with one button per target
     * app and a generic chooser button. Every handler closes the dialog and shows progress before
     * handing the path to ShareUtils.
     */
    public void showShareDialog(Activity activity, final String finalPath) {
        try {
            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            LayoutInflater layoutInflater = getActivity()
                    .getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(view);

            ImageView croppedImage = (ImageView) view.findViewById(R.id.crop_photo);
            String finalImageUri = "file://" + finalPath;

            // Both cache entries for this URI are evicted so the preview is read again from the
            // file rather than from an older cached bitmap.
            MemoryCacheUtils.removeFromCache(finalImageUri, imageLoader.getMemoryCache());

            DiskCacheUtils.removeFromCache(finalImageUri, imageLoader.getDiskCache());

            imageLoader.displayImage(finalImageUri, croppedImage);

            ImageView facebook = (ImageView) view
                    .findViewById(R.id.share_facebook);

            facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), finalPath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
            ImageView whatsapp = (ImageView) view
                    .findViewById(R.id.share_whatup);
            whatsapp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), finalPath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            ImageView instagram = (ImageView) view
                    .findViewById(R.id.share_instagram);
            instagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), finalPath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            ImageView google = (ImageView) view
                    .findViewById(R.id.share_gplus);
            google.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), finalPath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            ImageView twitter = (ImageView) view
                    .findViewById(R.id.share_twitter);
            twitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), finalPath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            ImageView other = (ImageView) view
                    .findViewById(R.id.share_other);
            other.setOnClickListener(new View.OnClickListener() {

                // Unlike the other targets, progress and the chooser run outside the try, so a
                // failing dismiss does not stop the share.
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    showProgress(true);
                    ShareUtils.shareImageChooser(getActivity(), finalPath, getString(R.string.app_name));
                }
            });
            // Each target button is shown only when AppUtils finds the same package name that its
            // handler passes to ShareUtils; the generic chooser button is always left visible.
            if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
                facebook.setVisibility(View.VISIBLE);
            } else {
                facebook.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                whatsapp.setVisibility(View.VISIBLE);
            } else {
                whatsapp.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.instagram.android")) {
                instagram.setVisibility(View.VISIBLE);
            } else {
                instagram.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.google.android.apps.plus")) {
                google.setVisibility(View.VISIBLE);
            } else {
                google.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(
                    getActivity(), "com.twitter.android")) {
                twitter.setVisibility(View.VISIBLE);
            } else {
                twitter.setVisibility(View.GONE);
            }

            // show comes before getButton because the dialog builds its button views when first
            // shown. The button text color comes from the APP_COLOR_THEME preference, defaulting
            // to #424242, and any exception here falls to the outer catch.
            shareDialog = builder.create();
            shareDialog.show();
            int color = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Runs only when newPath names an existing regular file; otherwise nothing happens and no
     * message is shown. The file is passed to the media scanner, and its callback supplies the
     * content Uri used in the set-as intent.
     */
    public void setAsWallpaper(final String newPath) {
        try {
            File imageFile = new File(newPath);
            if (imageFile.isFile()) {
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{imageFile.toString()}, null,
                        new OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path,
                                                        final Uri picUri) {
                                try {

                                    // The scan callback may arrive off the main thread, so UI work
                                    // and startActivity are moved to the UI thread.
                                    getActivity()
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showProgress(false);
                                                    Logger.log(tag, "picUri : " + String.valueOf(picUri));
                                                    try {
                                                        // An ACTION_ATTACH_DATA chooser lets the user pick a
                                                        // wallpaper or contact app; if starting it throws, a
                                                        // plain ACTION_VIEW of the same Uri is tried.
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_ATTACH_DATA);
                                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        intent.setDataAndType(picUri, "image/*");
                                                        intent.putExtra("mimeType", "image/*");
                                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                                    } catch (Exception e) {
                                                        Logger.logException(e);
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(picUri, "image/*");
                                                            startActivity(intent);
                                                        } catch (Exception ex) {
                                                            Logger.logException(ex);
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    showProgress(false);
                                    messageHelper
                                            .showToast(
                                                    getActivity(),
                                                    getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            messageHelper.showToast(getActivity(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Posting defers the read until the current main-thread work ends, so during onCreate it runs
     * after initViews. Without storage permission the list stays empty and totalCount becomes 0.
     */
    public void reloadImages(final int val) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageList.clear();
                if (hasPermissions()) {
                    imageList.addAll(AppUtils.getSavedFrames());
                }
                totalCount = imageList.size();
                // Only 1 moves to a neighbouring image after the reload. 0 refreshes the list and
                // count, and shows the item at currentIndex when no image is shown yet.
                if (val == 1) {
                    navigateAfterLoad();
                } else if (currentImage == null) {
                    selectCurrentItem();
                }
            }
        });
    }

    /**
     * Runs after a delete, with currentIndex unchanged and the list one shorter. Deleting the last
     * of 5 at index 4 gives totalCount 4 and calls showPrevious to index 3, and an emptied list
     * leaves the screen. With one image left at index 0 it is shown again. At index 0 with more
     * left, showNext moves to index 1. Otherwise, such as index 2 of 5 becoming 4, showPrevious
     * moves to index 1.
     */
    private void navigateAfterLoad() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getActivity()
                        .onBackPressed();
            } else {
                showPrevious();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            selectCurrentItem();
        } else if (totalCount > 1 && currentIndex == 0) {
            showNext();
        } else {
            showPrevious();
        }
    }

    public void applyDefaultColor() {
        try {
            String color = "#FFFFFF";
            int fontColor = Color.parseColor(color);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the share dialog only for an item with a non-empty filePath; otherwise a toast is
     * shown.
     */
    public void onShareClick() {
        if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
            showShareDialog(getActivity(), currentImage.filePath);
        } else {
            messageHelper.showToast(getActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }
}
