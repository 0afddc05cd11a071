/*
 * Shows a photo given by the "image_uri" extra and lets the user place stickers over it before
 * passing the result on to a crop screen. On start, files from the "sticker" asset folder are
 * copied into ShareUtils.storagePath and then "sticker.zip" is unpacked there and deleted, with a
 * progress indicator shown for both steps. Stickers arrive as file paths in "ACTION_DASH"
 * broadcasts. Each is decoded through the Universal Image Loader singleton and wrapped in a
 * StickerView on canvasView, where only the active one is in edit mode. Category buttons open
 * StickerActivity with asset folder extras, and the celebrity button opens a grid dialog that
 * starts StikerEdit. Next renders mainFrame to a file and opens CropActivity.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch.TouchCallback;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch.MultiTouchListener;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.sticker.StickerView;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.EmojiAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.flags.TextEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves as the single click handler for all bottom buttons and the photo itself, choosing the
 * action by view id in onClick.
 */
public class Edit_photo extends BaseActivity implements View.OnClickListener {

    /**
     * canvasView receives every StickerView. mainFrame is the view that SaveFilesTask renders into
     * the saved image, and it also gets its own MultiTouchListener.
     */
    RelativeLayout canvasView, mainFrame;
    /**
     * stickerFolder is both the folder created under storagePath and the base name of the zip;
     * assetsFolder is the asset directory that copyAssetsToStorage copies. Both are "sticker".
     */
    String stickerFolder = "sticker", assetsFolder = "sticker";
    ImageView celebrityButton;
    ImageView lockButton;
    ImageView mainButton, menButton, womenButton, kidsButton, otherButton, nextButton;
    /**
     * hasChanges becomes true on any button click and on Save in the save dialog. It decides
     * whether Back shows the save dialog or leaves at once.
     */
    boolean isLocked = true, hasChanges = false;
    /**
     * True from Next until this screen is in front again: a sticker picked meanwhile is for the
     * editor above.
     */
    boolean cropOpened = false;
    /**
     * imagePath comes from the launching intent. storageDir is where the zip is unpacked, and
     * zipPath is the copied archive that extractZipInBackground deletes afterwards.
     */
    String imagePath, storageDir, zipPath;
    /**
     * Set only by initImageLoader, which the broadcast receiver calls right before
     * loadStickerImage. Any other caller of loadStickerImage must make sure this is non-null
     * first.
     */
    ImageLoader imageLoader;
    private AlertDialog alertDialog;
    private Dialog stickerDialog;

    /**
     * Passed as the quality argument to AppUtils.saveBitmap together with imageFormat "png".
     */
    private int imageQuality = 100;

    /**
     * Holds the "/android_asset/..." URI of the last sticker tapped in the grid dialog; it is only
     * logged there.
     */
    Uri stickerUri;

    /**
     * isLocked holds the lock state. While it is true, mainButton has no touch
     * listener. While it is false, touches on the photo go through touchListener.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs for any click, so toggling the lock also takes the current sticker out of edit
            // mode.
            deselectSticker();
            if (v == lockButton) {
                if (isLocked) {
                    isLocked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    // A fresh MultiTouchListener is made on every unlock. Relocking clears it by
                    // setting a null listener.
                    mainButton.setOnTouchListener(new MultiTouchListener(touchListener));
                } else {
                    isLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainButton.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * Every touch event routed here, whatever its action, only takes the active sticker out of
     * edit mode.
     */
    TouchCallback touchListener = new TouchCallback() {

        @Override
        public void onTouchEvent(View v, MotionEvent event) {
            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        // Starts filling the emoji lists on a background thread before the intent is checked, so
        // it runs even when the screen then finishes.
        loadEmojiAssets();

        // finish() only schedules closing, so the setup below still runs with imagePath left null
        // when the extra is missing.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("image_uri")) {
                    Bundle d = getIntent().getExtras();
                    imagePath = d.getString("image_uri");
                    Logger.log(TAG, "file_path:" + imagePath);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

        // Registered before the views exist. onReceive runs on the main thread after onCreate has
        // returned, so the views are found by then.
        registerStickerReceiver();

        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        lockButton = (ImageView) findViewById(R.id.img_lock);

        lockButton.setOnClickListener(lockClickListener);

        storageDir = ShareUtils.storagePath;
        // If storagePath is S, zipPath becomes S + "sticker.zip". copyAssetsToStorage writes each
        // asset as S + filename, so the unpack step finds the archive only if the asset folder
        // holds a file with that name. Both concatenations need storagePath to end with a
        // separator.
        zipPath = ShareUtils.storagePath + stickerFolder + ".zip";

        // Makes sure the S + "sticker" folder exists before anything is copied or unpacked.
        File sticker_folder = new File(ShareUtils.storagePath + stickerFolder);
        if (!sticker_folder.isDirectory()) {
            sticker_folder.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame outside the stickers clear the edit state through touchListener.
        mainFrame.setOnTouchListener(new MultiTouchListener(touchListener));
        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainButton = (ImageView) findViewById(R.id.img_main);
        // A tap on the photo reaches onClick as R.id.img_main, which only deselects (and counts
        // the click like every other button).
        mainButton.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        // Glide loads the picture from imagePath directly into the photo view.
        Glide.with(getActivity()).load(imagePath).into(mainButton);

        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Ads
        if (AppUtils.isAdEnabled(getActivity())) {
            /*get banner */
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }

        // Starts the copy step. Its onPostExecute starts the unzip step, so the two never overlap.
        extractStickerAssets();
    }

    private void registerStickerReceiver() {
        try {
            // Exceptions are printed instead of crashing creation.
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterStickerReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onDestroy from failing in that case.
            unregisterReceiver(stickerReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return to the front, so broadcasts sent after the crop flow closes are
        // handled again.
        cropOpened = false;
        // If your app was resumed, reload your ad
        if (AppUtils.isAdEnabled(getActivity())) {
        /*get banner */
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    /**
     * Dismisses the dialog if it is visible, cancels it and drops the reference. Any exception is
     * logged, so showSaveDialog can call this whether or not a dialog exists.
     */
    private void dismissAlert() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Receives "ACTION_DASH" broadcasts carrying a "sticker_path" extra and turns that file into a
     * new sticker. It is registered in onCreate and unregistered in onDestroy, so broadcasts also
     * arrive while this screen is behind another one; they are left alone while the crop screen
     * or the magic editor it opened is above, as that editor's picker sent them.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();

            // Paths are dropped while cropOpened is true, even when the broadcast has the right
            // action and extra.
            if (s.equals("ACTION_DASH") && !cropOpened) {
                Bundle bun = intent.getExtras();
                if (bun != null) {
                    if (bun.containsKey("sticker_path")) {
                        // Fetches the singleton right before use, because loadStickerImage reads
                        // imageLoader's caches without a null check.
                        initImageLoader();
                        String strImageDirPath = bun.getString("sticker_path");
                        Logger.log(TAG, "sticker_path:--NEW " + strImageDirPath);
                        loadStickerImage(strImageDirPath);
                    }
                }
            }
        }
    };

    private void loadEmojiAssets() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] sticker1 = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String[] stickerList = getAssets().list("emoji1");
                    // Each list is cleared before refilling, so calling this again does not
                    // duplicate entries.
                    assetStickers.clear();
                    for (String filename : sticker1) {
                        TextEntry textEntry = new TextEntry();
                        textEntry.text = "emoji1" + "/" + filename;
                        assetStickers.add(textEntry);
                    }
                    dialogStickers.clear();
                    for (String filename : stickerList) {
                        TextEntry textEntry = new TextEntry();
                        textEntry.text = "emoji1" + "/" + filename;
                        dialogStickers.add(textEntry);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Takes the previous sticker out of edit mode and puts the given one into it, so at most one
     * shows its edit frame. A null argument fails after the old sticker has been cleared, and the
     * exception is logged.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. For
     * example, a 2500-byte file takes three writes: 1024, 1024 and 452 bytes. Neither stream is
     * closed here; the caller owns both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void extractStickerAssets() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(TAG, "##COPYAZIP");
                // The progress shown here stays visible through both steps and is hidden only in
                // extractZipInBackground's onPostExecute.
                showProgress(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected void onPostExecute(Void result) {
                Logger.log(TAG, "##extractZIP START");
                // Runs on the main thread after the copy, so the archive is fully written before
                // unpacking starts.
                extractZipInBackground();

            }

        }.execute();
    }

    /**
     * Copies each file from assets/sticker into storagePath without keeping the folder name:
     * "sticker/a.png" becomes storagePath + "a.png". If the listing fails, files stays null and
     * the loop's exception is caught and logged by the caller in extractStickerAssets.
     */
    private void copyAssetsToStorage() {
        AssetManager assetManager = this.getAssets();

        String[] files = null;

        try {
            files = assetManager.list(assetsFolder);

        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        for (String filename : files) {

            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {

                in = assetManager.open(assetsFolder + "/" + filename);

                Log.e(TAG, "assets Path : " + assetsFolder + "/" + filename);

                File outFile = new File(ShareUtils.storagePath + filename);
                out = new FileOutputStream(outFile);

                copyStream(in, out);
                // Closes and nulls the streams after each file so the next iteration starts with
                // fresh ones.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;

            } catch (Exception e) {

                // A failure on one file is logged and the loop moves on to the next file.
                Log.e(TAG, e.getMessage());
            }

        }

    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    ArrayList<TextEntry> assetStickers = new ArrayList<TextEntry>();
    ArrayList<TextEntry> dialogStickers = new ArrayList<TextEntry>();

    /**
     * Replaces any earlier dialog, so only one sticker dialog exists at a time. The dialog is
     * full-screen, cannot be closed by an outside touch, and shows dialogStickers in a two-column
     * grid.
     */
    public void showStickerDialog(final Context context) {

        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerViewEmojie = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerViewEmojie.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmojie.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));

        // Puts half the inline padding on the left and right of the list. For example, a 16 px
        // dimension gives 8 px on each side next to the item decoration spacing.
        recyclerViewEmojie.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        final EmojiAdapter adapter = new EmojiAdapter(this, dialogStickers);
        recyclerViewEmojie.setAdapter(adapter);

        adapter.setOnItemClickListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The entry text is relative to the assets root, so "emoji1/x.png" becomes
                // "/android_asset/emoji1/x.png". That string is sent to StikerEdit as
                // "sticker_path".
                stickerUri = Uri.parse("/android_asset/" + assetStickers.get(position).text);
                String stiker_path = "/android_asset/" + assetStickers.get(position).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {

                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stiker_path);
                    startActivity(intent);
                    // The dialog is closed only after StikerEdit has been started without an
                    // exception.
                    stickerDialog.dismiss();


                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });


        stickerDialog.show();

    }


    /**
     * activeSticker is the sticker in edit mode, or the last one that was. stickerViews holds the
     * stickers added so far, in the order they were added.
     */
    private StickerView activeSticker;
    private ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * Ignores a null bitmap. Each new sticker fills canvasView, centered, above all earlier ones,
     * and becomes the active sticker.
     */
    public void addStickerView(Bitmap bitmapSticker) {

        if (bitmapSticker != null) {
            try {
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmapSticker);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the sticker from both the list and the canvas.
                        // activeSticker may still point at it until another sticker is selected.
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView view) {
                        // Moves edit mode to the sticker the user picked, clearing the frame of
                        // the one that had it.
                        activeSticker.setInEdit(false);
                        activeSticker = view;
                        activeSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasView.addView(stickerView, lp);
                stickerViews.add(stickerView);
                // Selecting after adding takes the previous sticker out of edit mode and puts the
                // new one into it.
                setActiveSticker(stickerView);


            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void loadStickerImage(String strImagePath) {
        Logger.log(TAG, "sticker_path OLD:" + strImagePath);
        MemoryCacheUtils.removeFromCache("file://" + strImagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + strImagePath, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + strImagePath,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        showProgress(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        showProgress(false);
                        if (bitmap != null) {
                            Logger.log(TAG, " photoImg.getHeight():" + bitmap.getHeight());
                            Logger.log(TAG, "photoImg.getWidth():" + bitmap.getWidth());
                            addStickerView(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        showProgress(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        showProgress(false);
                    }
                });
    }

    /**
     * Writes each entry under targetFolder using its stored name, so "a/b.png" ends up at
     * targetFolder/a/b.png. An entry such as "../b.png" resolves to a canonical path outside the
     * folder and is skipped. Any exception stops the remaining entries and is only logged; files
     * already written stay on disk.
     */
    public void unzipFile(String zipPath, String targetFolder) {
        try {
            File zipFile = new File(zipPath);
            ZipFile zFile = new ZipFile(zipFile);
            final int BUFFER_SIZE = 2048;// used for reading and writing of file
            File folder = new File(targetFolder);
            // mkdir creates only the last path level, so targetFolder's parent must already exist.
            folder.mkdir();

            Enumeration zipFileEntries = zFile.entries();

            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(targetFolder, currentEntry);
                // skip entries that would land outside the target folder
                if (!destFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    continue;
                }
                File destinationParent = destFile.getParentFile();
                // Creates the parents of each file entry. Nested files are written correctly even
                // when their directory entries come later in the zip or are missing.
                destinationParent.mkdirs();// create the parent directory
                // Directory entries only get their parents created here; only file entries are
                // copied.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zFile.getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte[] data = new byte[BUFFER_SIZE];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
            zFile.close();

        } catch (Exception e) {
            Logger.log(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Runs unzipFile off the main thread. Back on the main thread, it deletes the archive and
     * hides the progress that extractStickerAssets showed.
     */
    public void extractZipInBackground() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzipFile(zipPath, storageDir);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                File file = new File(zipPath);
                file.delete();

                // If the plain delete fails, it tries Context.deleteFile with the bare name, which
                // looks in the app's private files directory, and then deletes the canonical file.
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showProgress(false);
                Logger.log(TAG, "##extractZIP DONE");
            }
        }.execute();
    }

    /**
     * Keeps the activeSticker reference, so setActiveSticker and onEdit can still clear it later.
     * With no sticker added yet, nothing happens.
     */
    public void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

    }

    /**
     * Any earlier alert is closed first. Save closes the dialog and shows a toast, but the screen
     * stays open with hasChanges still true, so the next Back shows this dialog again. Discard
     * finishes the activity.
     */
    public void showSaveDialog() {
        try {
            dismissAlert();
            AlertDialog.Builder b = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            b.setTitle(R.string.save_changes);
            b.setMessage(R.string.save_changes_msg);
            b.setCancelable(true);
            b.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        hasChanges = true;
                        Toast.makeText(getApplicationContext(), "Click on SAVE", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            b.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = b.create();

            // AlertDialog buttons exist only after show(), so the colours are set afterwards.
            alertDialog.show();

            // Reads the theme colour from preferences, defaulting to "#424242". A malformed value
            // makes parseColor throw into the outer catch, which leaves the already visible dialog
            // with default button colours.
            int themeColor = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
            // Changes the color of the buttons
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Deselects before deciding, so leaving never keeps an edit frame visible.
        deselectSticker();
        if (hasChanges) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button click marks the screen as changed, counts the click and may show an
        // interstitial before the chosen action runs.
        hasChanges = true;
        deselectSticker();
        increaseClickCount();
        showInterstitialAd();
        switch (v.getId()) {

            case R.id.img_next:
                try {
                    // Renders mainFrame, stickers included, in the background and then opens
                    // CropActivity with the saved path.
                    new SaveFilesTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;
            case R.id.img_main:
                deselectSticker();
                break;
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getActivity());
                break;
            case R.id.img_men:
                // StickerActivity gets "c" = "one" and the keys "c1" to "c20", each an asset
                // folder path under "sticker/men/". Here c1 to c16 are real folders.
                Intent i = new Intent(getApplicationContext(), StickerActivity.class);
                i.putExtra("c", "one");
                i.putExtra("c1", "sticker/men/hair_style/");
                i.putExtra("c2", "sticker/men/mustache/");
                i.putExtra("c3", "sticker/men/beard/");
                i.putExtra("c4", "sticker/men/goggles/");
                i.putExtra("c5", "sticker/men/caps/");
                i.putExtra("c6", "sticker/men/turben/");
                i.putExtra("c7", "sticker/men/tie/");
                i.putExtra("c8", "sticker/men/eye_lence/");
                i.putExtra("c9", "sticker/men/suit/");
                i.putExtra("c10", "sticker/men/jacket/");
                i.putExtra("c11", "sticker/men/kurta/");
                i.putExtra("c12", "sticker/men/shirt/");
                i.putExtra("c13", "sticker/men/sherwani/");
                i.putExtra("c14", "sticker/men/tshirt/");
                i.putExtra("c15", "sticker/men/police_suit/");
                i.putExtra("c16", "sticker/men/six_pack/");
                // StickerActivity always receives all keys from c1 to c20. Unused slots carry
                // "NO/NO/NO" instead of being left out.
                i.putExtra("c17", "NO/NO/NO");
                i.putExtra("c18", "NO/NO/NO");
                i.putExtra("c19", "NO/NO/NO");
                i.putExtra("c20", "NO/NO/NO");
                startActivity(i);
                break;

            case R.id.img_women:
                // Same key layout as the men case with "c" = "two": c1 to c18 name folders under
                // "sticker/women/", and the last two are placeholders.
                Intent i4 = new Intent(getApplicationContext(), StickerActivity.class);
                i4.putExtra("c", "two");
                i4.putExtra("c1", "sticker/women/hairstyle/");
                i4.putExtra("c2", "sticker/women/flower_crown/");
                i4.putExtra("c3", "sticker/women/gold_crown/");
                i4.putExtra("c4", "sticker/women/chain/");
                i4.putExtra("c5", "sticker/women/neckless/");
                i4.putExtra("c6", "sticker/women/bindi/");
                i4.putExtra("c7", "sticker/women/eyebrow/");
                i4.putExtra("c8", "sticker/women/eyelashes/");
                i4.putExtra("c9", "sticker/women/earing/");
                i4.putExtra("c10", "sticker/women/piercing/");
                i4.putExtra("c11", "sticker/women/lips/");
                i4.putExtra("c12", "sticker/women/caps/");
                i4.putExtra("c13", "sticker/women/goggles/");
                i4.putExtra("c14", "sticker/women/short_dress/");
                i4.putExtra("c15", "sticker/women/long_dress/");
                i4.putExtra("c16", "sticker/women/shari/");
                i4.putExtra("c17", "sticker/women/sweatshirt/");
                i4.putExtra("c18", "sticker/women/tshirt/");
                i4.putExtra("c19", "NO/NO/NO");
                i4.putExtra("c20", "NO/NO/NO");
                startActivity(i4);
                break;
            case R.id.img_kids:
                Intent i5 = new Intent(getApplicationContext(), StickerActivity.class);
                // The kids case sends only "sticker_type" = "kid" and none of the "c" keys.
                i5.putExtra("sticker_type", "kid");

                startActivity(i5);
                break;
            case R.id.img_other:
                // "c" = "three" with ten folders under "sticker/other/" in c1 to c10; c11 to c20
                // are placeholders.
                Intent i6 = new Intent(getApplicationContext(), StickerActivity.class);
                i6.putExtra("c", "three");
                i6.putExtra("c1", "sticker/other/birthday/");
                i6.putExtra("c2", "sticker/other/love/");
                i6.putExtra("c3", "sticker/other/monstar/");
                i6.putExtra("c4", "sticker/other/text/");
                i6.putExtra("c5", "sticker/other/dogy_face/");
                i6.putExtra("c6", "sticker/other/emoji/");
                i6.putExtra("c7", "sticker/other/flower/");
                i6.putExtra("c8", "sticker/other/creackers/");
                i6.putExtra("c9", "sticker/other/animal/");
                i6.putExtra("c10", "sticker/other/girl/");
                i6.putExtra("c11", "NO/NO/NO");
                i6.putExtra("c12", "NO/NO/NO");
                i6.putExtra("c13", "NO/NO/NO");
                i6.putExtra("c14", "NO/NO/NO");
                i6.putExtra("c15", "NO/NO/NO");
                i6.putExtra("c16", "NO/NO/NO");
                i6.putExtra("c17", "NO/NO/NO");
                i6.putExtra("c18", "NO/NO/NO");
                i6.putExtra("c19", "NO/NO/NO");
                i6.putExtra("c20", "NO/NO/NO");
                startActivity(i6);
                break;

        }
    }

    /**
     * Shows progress, renders the given layout to a bitmap on the worker thread, and saves it
     * under tempFileName. On the main thread it then hides progress and opens CropActivity. Both
     * constructor flags are stored, but the shown flow does not read them.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, String, String> {

        final boolean cropAfterSave;
        final boolean keepTemp;

        public SaveFilesTask(boolean cropAfterSave, boolean keepTemp) {
            this.cropAfterSave = cropAfterSave;
            this.keepTemp = keepTemp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Returns null when the view gives no bitmap or saving throws; the exception is logged
         * with the activity context.
         */
        protected String saveLayoutToFile(RelativeLayout... params) {
            String strOutputPath = null;
            try {
                Bitmap saveBitmap = AppUtils.getBitmapFromView(params[0]);
                if (saveBitmap != null) {
                    strOutputPath = AppUtils.saveBitmap(getActivity(), saveBitmap, tempFileName, imageQuality, imageFormat);
                }

            } catch (Exception e) {
                Logger.logException(getActivity(), "SaveFilesTask", e);
            }
            return strOutputPath;

        }

        protected void onSaveFinished(String strOutputPath) {
            super.onPostExecute(strOutputPath);
            try {
                showProgress(false);

                // A null or empty path leaves the user on this screen with no message. The toast
                // below appears only when something in this block throws.
                if (strOutputPath != null && strOutputPath.length() != 0) {
                    Intent i = new Intent(getApplicationContext(),
                            CropActivity.class);
                    i.putExtra("image_uri", strOutputPath);
                    // Set before startActivity, so a sticker broadcast sent from the crop flow is
                    // already ignored when it arrives.
                    cropOpened = true;
                    startActivity(i);
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            return saveLayoutToFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

    }

    /**
     * The file name and format passed to AppUtils.saveBitmap on every save, together with
     * imageQuality.
     */
    private String tempFileName = "temp";
    private String imageFormat = "png";
}
