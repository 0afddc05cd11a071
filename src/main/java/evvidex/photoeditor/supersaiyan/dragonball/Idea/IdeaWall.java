/*
 * Shows one image at a time from a numbered series of remote images, lets the user step through
 * them with wrap-around, and downloads the current one to device storage. The url for a position
 * is the prefix from the launching intent, the position number and ").jpg", and onCreate picks how
 * many positions the series has from that prefix. A download is started by onClick through
 * startDownload, which fills the shared path fields that DownloadTask writes to and later reads.
 * When the task finishes, the pendingAction that onClick stored decides whether the saved file is
 * only kept, offered to a "Set as" chooser, or shared. The delete frame removes the file named by
 * the most recent download.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.zoom.ImageZoomAttacher;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.BaseActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Idea wall screen.
 */
public class IdeaWall extends BaseActivity implements View.OnClickListener {
    /**
     * What to do once the current download succeeds: 0 only saves, 1 opens the "Set as" chooser, 2
     * shares the file. onPostExecute resets it to 0 after acting on it.
     */
    int pendingAction = 0;
    /**
     * Number placed in the image url; navigation keeps it between 1 and pageCount, though the
     * intent may start it at 0.
     */
    int imagePosition = 0;
    /**
     * Number of images in the series; stays 90 unless onCreate matches the prefix to another
     * series.
     */
    int pageCount = 90;
    /**
     * Counts previous/next taps only, so an interstitial appears on taps 4, 8, 12 and so on.
     */
    int clickCount = 0;
    /**
     * Image urls are this value followed by the position and ").jpg", so it is expected to end
     * just before the number.
     */
    String imageUrlPrefix;
    String currentImageUrl; // full url of the image being loaded
    /**
     * outputFile, saveDir, fileName and savedFilePath are filled together by startDownload and
     * read later by DownloadTask and the delete button.
     */
    File outputFile;
    String saveDir;
    String fileName;
    String savedFilePath;
    ImageView fullPhotoView;
    ImageView setWallpaperView;
    ImageView downloadView;
    ImageView shareView;
    ImageView previousView;
    ImageView nextView;
    ImageView actionDownloadView;
    FrameLayout wallpaperFrame;
    FrameLayout downloadFrame;
    FrameLayout deleteFrame;
    ProgressBar progressBar;

    /**
     * Loads the image at the given url into the full photo view, showing a spinner meanwhile.
     */
    private void loadImage(String imgurl) {
        // This spinner (R.id.progress) tracks image display; the separate progressBar field tracks
        // file downloads.
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.progress);
        spinner.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext())
                .load(imgurl)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the drawable into the view; the
                        // listener only hides the spinner.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        // Returning false leaves failure handling to Glide; the spinner is hidden
                        // either way so it does not keep spinning after an error.
                        return false;
                    }
                }).into(fullPhotoView);
    }

    /**
     * Compares the position with the page count; currently has no effect.
     *
     * Callers: onCreate(), onClick()
     */
    private void checkPosition(int nImagePosition) {
        nImagePosition = ((nImagePosition == 0) ? pageCount : nImagePosition);
        if (nImagePosition == pageCount) {
        }
    }

    /**
     * Builds the output path and starts downloading the image at the given url.
     *
     * Callers: onClick()
     *
     * @param sUrl
     */
    private void startDownload(String sUrl) {
        // Get the current date and time
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Create output path to store the downloaded image.
        saveDir = AppUtils.getStoragePath(getActivity(), true);
        // A "0" is prepended to every position, so position 7 ends the name with "_07.jpg" and
        // position 12 with "_012.jpg". The timestamp has one-second resolution, so two downloads
        // of the same position in the same second get the same name.
        fileName = "Goku Super Saiyan Photo Editor" + "_" + timeStamp + "_" + "0" + imagePosition + ".jpg";
        // outputFile and savedFilePath name the same file; the File is what DownloadTask writes,
        // the string is what the wallpaper and share actions receive.
        outputFile = new File(saveDir + "/" + fileName);
        savedFilePath = saveDir + "/" + fileName;
        // Start downloading the image
        new DownloadTask().execute(sUrl);
    }

    /**
     * Method to handle the activity open with external apps.
     *
     * @param sPath
     */
    public void openWithChooser(final String sPath) {
        try {
            // When the path is not an existing file, nothing happens and no message is shown.
            final File src = new File(sPath);
            if (src.isFile()) {
                // Scanning registers the saved image with the media store, and the content uri it
                // reports is what the chooser intents carry.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{src.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path,
                                                        final Uri uri) {
                                try {
                                    // Starting activities is posted to the UI thread from the scan
                                    // callback.
                                    getActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.log(TAG,
                                                            "picUri : "
                                                                    + String.valueOf(uri));

                                                    Intent attachIntent = null;
                                                    try {
                                                        // ACTION_ATTACH_DATA with an image type lets apps
                                                        // such as launchers offer to use the image, for
                                                        // example as wallpaper.
                                                        attachIntent = new Intent(
                                                                Intent.ACTION_ATTACH_DATA);
                                                        attachIntent
                                                                .addCategory(Intent.CATEGORY_DEFAULT);
                                                        attachIntent
                                                                .setDataAndType(
                                                                        uri,
                                                                        "image/*");
                                                        attachIntent
                                                                .putExtra(
                                                                        "mimeType",
                                                                        "image/*");
                                                        Intent chooserIntent = Intent
                                                                .createChooser(
                                                                        attachIntent,
                                                                        "Set as:");
                                                        startActivity(chooserIntent);
                                                    } catch (Exception e) {
                                                        Logger.logException(e);
                                                        try {
                                                            // Fallback when the attach chooser cannot be
                                                            // started: open the same uri in a plain image
                                                            // viewer.
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(uri,
                                                                    "image/*");
                                                            startActivity(intent);
                                                        } catch (Exception ex) {
                                                            Logger.logException(ex);
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    messageHelper.showToast(getActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            messageHelper.showToast(getActivity(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's memory cache on leaving, releasing the full-size bitmaps this screen
        // loaded.
        Glide.get(
                getApplicationContext()).clearMemory();
        finish();
    }

    /**
     * Method to handle the click event of the previous, next, delete, wallpaper and download buttons. Also checks the internet availability before performing the downloads and call the appropriate method.
     *
     * @param v : View of the corresponding button clicked.
     */
    @Override
    public void onClick(View v) {
        Logger.log("imgposition",
                "imgposition-PUB------>" + imagePosition);
        switch (v.getId()) {

            case R.id.img_previous:

                // Navigation taps alone advance the ad counter; download and delete taps do not.
                clickCount++;

                // Show an interstitial ad on every fourth click
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                checkPosition(imagePosition);


                // Before the first image comes the last one.
                imagePosition = imagePosition <= 1 ? pageCount : imagePosition - 1;


                // For example, with a prefix ending in "(" and position 5 the url ends in
                // "(5).jpg"; the prefix decides the rest.
                currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";


                loadImage(currentImageUrl);
                Logger.log("imgposition",
                        "imgposition------->" + imagePosition);
                break;
            case R.id.img_next:

                clickCount++;

                // Show an interstitial ad on every fourth click
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                checkPosition(imagePosition);

                // After the last image comes the first one.
                imagePosition = imagePosition >= pageCount ? 1 : imagePosition + 1;

                currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition",
                        "imgposition-+------>" + imagePosition);
                break;
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Rebuilds the url from the current position so the file matches the image on
                    // screen.
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    // Setting the action after execute still takes effect, because onPostExecute
                    // runs on this UI thread only after this click handler has returned.
                    pendingAction = 2;
                } else {
                    messageHelper.showAlert(getActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }

                break;
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    // 1 makes onPostExecute pass the saved file to openWithChooser.
                    pendingAction = 1;
                } else {
                    messageHelper.showAlert(getActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }

                break;
            case R.id.frmDownload:

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    // 0 keeps the file with no follow-up action, which also cancels any action
                    // left from an earlier tap.
                    pendingAction = 0;
                } else {
                    messageHelper.showAlert(getActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }

                break;
            case R.id.frmdelete:
                // saveDir stays null until the first download on this screen, so delete does
                // nothing before then. Afterwards it targets the file from the most recent
                // startDownload, whether or not that download succeeded.
                if (saveDir != null) {
                    File currentFile = new File(saveDir + "/" + fileName);
                    currentFile.delete();
                    // Swaps the delete frame back for the download frame, the reverse of what a
                    // successful download does.
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    messageHelper.showToast(getActivity(),
                            getString(R.string.Deleted_successfully));
                }
                break;
        }
    }

    /**
     * Reads the image url prefix and position from the intent, sets up the views and loads the current image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle idsBundle = getIntent().getExtras();
        if (idsBundle != null) {
            // Without the extra the position is 0, which yields a url with "0" as the number until
            // the user navigates.
            imagePosition = idsBundle.getInt("imgposition", 0);
            imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }

        // Scene Image select

        if (imageUrlPrefix.contains("English")) {
            // The first matching word wins in this order, so a prefix containing both "English"
            // and "hug" gets 144. A prefix matching none keeps the default of 90.
            pageCount = 144;
        } else if (imageUrlPrefix.contains("Hindi")) {
            pageCount = 60;
        } else if (imageUrlPrefix.contains("hug")) {
            pageCount = 144;
        } else if (imageUrlPrefix.contains("love")) {
            pageCount = 90;
        }

        Color.parseColor("#424242");
        Color.parseColor("#77777777");
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        new ImageZoomAttacher(fullPhotoView);

        // Fetch the action bar components using its id.
        setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadView = (ImageView) findViewById(R.id.imgDownload);
        shareView = (ImageView) findViewById(R.id.imgShare);
        previousView = (ImageView) findViewById(R.id.img_previous);
        nextView = (ImageView) findViewById(R.id.img_next);
        actionDownloadView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        // Listeners are attached only to the previous, next, action-bar download, wallpaper,
        // download and delete views; onClick handles those ids alone.
        actionDownloadView.setOnClickListener(this);

        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        // The delete frame stays hidden until a download succeeds and onPostExecute shows it in
        // place of the download frame.
        deleteFrame.setVisibility(View.GONE);

        nextView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        wallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress00);
        checkPosition(imagePosition);
        currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
        // Offline, the url is still set but no image is requested; the user gets an alert and can
        // navigate later.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
            loadImage(currentImageUrl);
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        // Cleared here so a finished download is the only source of a path for the wallpaper and
        // share actions.
        savedFilePath = null;

        // Load the ads only when online
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Ads are requested only when a connection is present at creation time.
            loadBannerAd(R.id.adLayout);
            loadNativeAd();
        }
    }

    /**
     * Background Async Task to download file
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Shows the progress bar before the download starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the progress00 bar, which onPostExecute hides whether the download succeeded or
            // not.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first url is used; startDownload passes exactly one.
                URL url = new URL(f_url[0]);
                // This first connection supplies only the content length; the bytes are read
                // through a second stream from url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer, and the output stream to write file;
                // both are closed however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(outputFile)) {

                    // Chunks of up to 1024 bytes are read from the 8192-byte buffered stream and
                    // written straight to outputFile.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // total is a long so total * 100 cannot overflow an int on large files.
                        // For a 200000-byte image, after 50000 bytes the published value is 50000
                        // * 100 / 200000 = 25.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
                // Reached only after the copy loop ends and both streams are closed; the returned
                // url tells onPostExecute the file is complete.
                return f_url[0];

            } catch (Exception e) {
                // Any failure, whether in opening, reading or writing, lands here and makes the
                // task return null.
                Log.e("Error: ", e.getMessage());
                // A part written before the failure is no saved image.
                outputFile.delete();
            }

            // The url once the file is saved; null when the download failed.
            return null;
        }

        /**
         * Progress is not displayed.
         */
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Hides the progress bar and runs the pending wallpaper or share action. A failed download
         * only says so.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after doInBackground, so the views and the pendingAction set
            // by onClick can be used directly.
            progressBar.setVisibility(View.GONE);
            if (file_url == null) {
                messageHelper.showToast(getActivity(), getString(R.string.failed_to_save));
                return;
            }
            messageHelper.showToast(getActivity(), getString(R.string.Downloaded_successfully));
            // After a successful save the user is offered delete instead of another download.
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);
            if (savedFilePath != null) {
                if (pendingAction == 1) {
                    // Cleared before acting so a later download that changes nothing does not
                    // repeat the chooser.
                    pendingAction = 0;
                    openWithChooser(savedFilePath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    // fileName is passed along with the path; both come from the startDownload
                    // call that produced this file.
                    ShareUtils.shareImageChooser(getActivity(), savedFilePath, fileName);
                }
            }
        }
    }
}
