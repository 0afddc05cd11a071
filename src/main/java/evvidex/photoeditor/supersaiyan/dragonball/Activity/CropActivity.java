/*
 * Loads an image file named by the launching intent into a crop view with selectable aspect
 * ratios, then saves the crop when the user taps done. onCreate first reads the path
 * (loadImageUri) and then wires the views (initViews). initViews ends by calling loadImage, which
 * media-scans the file and loads the resulting content Uri. The done button runs an AsyncTask
 * whose background step calls saveCroppedImage and then either returns the public copy's path to
 * the caller or opens MagicActivity with it. The shared field outputPath carries that path, and
 * onPostExecute reads whether it is null to decide between finishing and alerting.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Screen that takes a file path from the "image_uri" extra, lets the user pick a crop ratio, and
 * on done passes the path of the public copy of the crop to MagicActivity under the same extra
 * key, or, when started for a result, returns it as "cropp_path".
 */
public class CropActivity extends BaseActivity {

    /**
     * Private PNG target; doInBackground assigns it just before saveCroppedImage writes to it.
     */
    File croppedFile;
    Button doneButton;
    /**
     * Public path of the copy, set by saveCroppedImage and cleared to null by doInBackground on
     * any exception; onPostExecute reads its nullness as the success flag.
     */
    String outputPath;
    private CropImageView cropImageView;
    private TextView freeCropButton;
    private TextView crop11Button;
    private TextView crop43Button;
    private TextView crop169Button;
    private TextView crop34Button;
    private TextView crop916Button;
    /**
     * Raw file path from the "image_uri" extra, not a Uri string; loadImage wraps it in a File.
     */
    private String imageUri;
    String tag = getClass().getSimpleName();

    /**
     * Byte-for-byte copy that creates the destination's parent folders and the destination file
     * when they are missing. Opening a FileOutputStream truncates an existing destination, so the
     * copy replaces its old content rather than appending. IOException from any step reaches the
     * caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel dest = null;

        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            dest = new FileOutputStream(destFile).getChannel();
            // Transfers from position 0 for the source's full size, taken once when the call is
            // made.
            dest.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (dest != null) {
                dest.close();
            }
        }
    }

    /**
     * Leaves imageUri null when the extras are absent or lack the key, and the emptiness check
     * below then applies.
     */
    private void loadImageUri() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("image_uri")) {
                imageUri = extras.getString("image_uri");
                Logger.log(tag, "file_path:" + imageUri);
            }
        }
        if (imageUri == null || imageUri.length() == 0) {
            Logger.log(tag, "finish!!!");
            // finish() only schedules the screen to close and does not return from onCreate, so
            // initViews and loadImage still run afterwards.
            finish();
        }
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Starts in SQUARE mode, the same mode the 1:1 button selects, so the initial frame
        // matches that button.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        // Handles stay visible at all times, but the guide lines appear only while the frame is
        // touched.
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getActivity(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);
        freeCropButton.setOnClickListener(clickListener);
        crop11Button.setOnClickListener(clickListener);
        crop43Button.setOnClickListener(clickListener);
        crop169Button.setOnClickListener(clickListener);
        crop34Button.setOnClickListener(clickListener);
        crop916Button.setOnClickListener(clickListener);

        // Runs last, after the crop view is set up, because the load callbacks use cropImageView
        // and the progress indicator.
        loadImage();
    }

    /**
     * One listener serves all seven buttons, and it tells them apart by reference to the fields
     * set in initViews. Every branch first passes isClickAllowed, so a blocked click only shows a
     * message.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean failed = false;
            if (!isClickAllowed()) {
                failed = true;
                messageHelper.showMessage(getActivity(), AppConstants.CLICK_BLOCKED_MESSAGE);
            }
            if (failed == false) {
                if (v == doneButton) {
                    try {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress(true);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // Names the file by the current time in seconds, e.g.
                                    // 1700000000123 ms / 1000 gives cropped_1700000000.png. Two
                                    // saves within the same second reuse that name.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedImage();
                                    // Started for a result (MagicActivity's crop), the crop goes
                                    // back to that editor; otherwise it opens a new one.
                                    if (getCallingActivity() != null) {
                                        // The caller reads the public path under the key
                                        // "cropp_path", which differs from the "image_uri" key
                                        // used to start this screen.
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                        intent.putExtra("image_uri", outputPath);
                                        startActivity(intent);
                                    }
                                    finish();
                                } catch (Exception ex) {
                                    Logger.logException(getActivity(), "cropped_", ex);
                                    // Read by onPostExecute: nothing was handed on.
                                    outputPath = null;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // Runs after every background attempt, since doInBackground
                                // catches its own exceptions. A failed save keeps the screen
                                // open and says so.
                                showProgress(false);
                                // Non-null here means saveCroppedImage reached the point of
                                // setting the path and doInBackground did not clear it afterwards.
                                if (outputPath != null) {
                                    finish();
                                } else {
                                    messageHelper.showAlert(getActivity(), null, getString(R.string.failed_to_save));
                                }
                            }
                        }.execute();
                    } catch (Exception ex) {
                        Logger.logException(getActivity(), "cropped_", ex);
                    }
                } else if (v == freeCropButton) {
                    // Each mode switch is wrapped on its own, so a failure only logs and leaves
                    // the previous mode active.
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    /**
     * Writes the crop as lossless PNG into the private files folder and registers it with the
     * gallery. It then copies the crop into a Pictures subfolder and stores that path in
     * outputPath, which is the path handed on. A file error reaches the caller. Returns the
     * private path.
     */
    private String saveCroppedImage() throws IOException {
        // The crop view's current frame and ratio decide the bitmap's size.
        Bitmap croppedImage = cropImageView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // Quality 100 has no effect on PNG, which is always lossless.
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppUtils.addToGallery(getActivity(), croppedFile);
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());
        // Uses the same seconds-based naming as the private file, but takes a second timestamp, so
        // the two names can differ if a second boundary passes between them.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Goku Super Saiyan Photo Editor/cropped_" + System.currentTimeMillis() / 1000 + ".png";

        File output = new File(outputPath);
        // If this copy throws, outputPath already holds the new path, and the caller's catch is
        // what resets it to null.
        copyFile(croppedFile, output);
        return croppedFile.getAbsolutePath();
    }

    /**
     * Loads only when imageUri names an existing regular file; otherwise the alert is shown. The
     * crop view gets a content Uri from the media scan, not the raw path.
     */
    private void loadImage() {
        Logger.log(tag, "file_path:" + imageUri);
        try {
            showProgress(true);
            File f = new File(imageUri);
            // isFile is false both for a missing path and for a directory, and both cases go to
            // the alert below.
            if (f.isFile()) {
                // Scan the file first so a Uri is available to load into the crop view
                MediaScannerConnection.scanFile(getActivity()
                        , new String[]{f.toString()}
                        , null
                        , new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // A null uri means the scan produced no entry: nothing is loaded, and
                        // the progress gives way to the alert.
                        if (uri != null) {
                            try {
                                // The scan callback is moved onto the UI thread before it touches
                                // the crop view or the progress indicator.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.log(tag, "picUri : " + String.valueOf(uri));
                                        try {
                                            // startLoad reports through LoadCallback, and both
                                            // outcomes hide the progress shown at the start of
                                            // loadImage.
                                            cropImageView.startLoad(uri, new LoadCallback() {
                                                @Override
                                                public void onError() {
                                                    showProgress(false);
                                                    messageHelper.showAlert(getActivity(), null, getString(R.string.Fail_to_load_image));
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    showProgress(false);
                                                }
                                            });
                                        } catch (Exception ex) {
                                            // This path only logs and leaves the progress visible,
                                            // unlike the outer catch below.
                                            Logger.logException(getActivity(), tag, ex);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logException(getActivity(), tag, e);
                                showProgress(false);
                                messageHelper.showAlert(getActivity(), null, getString(R.string.Fail_to_load_image));
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    messageHelper.showAlert(getActivity(), null, getString(R.string.Fail_to_load_image));
                                }
                            });
                        }
                    }
                }
                );
            } else {
                showProgress(false);
                messageHelper.showAlert(getActivity(), null, getString(R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            // Also catches a failure building the File, for instance when imageUri was never set.
            Logger.logException(getActivity(), tag, e);
            showProgress(false);
            messageHelper.showAlert(getActivity(), null, getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress whenever any started activity returns, whatever its result code.
        showProgress(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is inflated without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // Must precede initViews, because initViews ends in loadImage, which reads imageUri.
        loadImageUri();
        initViews();

        // Banner and interstitial ads load only when AppUtils reports ads enabled; onDestroy stops
        // the banner in every case.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        // Wrapped so that a failure in stopBannerAd never skips super.onDestroy().
        try {
            stopBannerAd(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }
}
