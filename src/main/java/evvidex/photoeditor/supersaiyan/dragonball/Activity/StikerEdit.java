/*
 * Lets the user recolour a sticker image and save the result. The image path comes from the
 * "sticker_path" intent extra, and the image is loaded by both Glide and Universal Image Loader.
 * The first load to finish writes the untouched bitmap to a temporary PNG. Swatch taps and the
 * colour-picker dialog tint originalBitmap into editedBitmap, one seek bar fades editedBitmap's
 * alpha, and a second bar sets a hue filter on the view. The OK button saves the view's picture in
 * a background task, broadcasts the saved path and closes the screen.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.colorfilter.ColorFilterGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as the click listener for every swatch, the picker icon and both buttons, and as the
 * listener of the opacity bar, so all of these share one onClick and one onProgressChanged.
 */
public class StikerEdit extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Button backButton;
    /**
     * Tint used by the default swatch and for the first display after loading; it must stay a
     * string Color.parseColor accepts, or the tap and both load callbacks throw.
     */
    String defaultColor;
    /**
     * Each value is parsed twice, once in onCreate to fill its swatch and once on tap to tint, so
     * an unparsable value makes onCreate throw before the screen is usable.
     */
    String swatchColor1, swatchColor2, swatchColor3, swatchColor4, swatchColor5, swatchColor6,
            swatchColor7, swatchColor8,swatchColor9, swatchColor10;
    SeekBar colorSeekBar;
    /**
     * Assigned only by saveBitmap, which runs once, when the first loader delivers the sticker.
     */
    File outputFile;
    Button okButton;
    ImageView stickerImage;
    ImageView colorPickView, defaultColorView, colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4,
            colorSwatch5, colorSwatch6, colorSwatch7, colorSwatch8, colorSwatch9,
            colorSwatch10;
    /**
     * Check marks, one per choice; after any colour choice hideColorChecks runs first and then
     * exactly one of these is made visible.
     */
    ImageView defaultColorCheck, colorSwatchCheck1, colorSwatchCheck2, colorSwatchCheck3, colorSwatchCheck4, colorSwatchCheck5, colorSwatchCheck6,
            colorSwatchCheck7, colorSwatchCheck8, colorSwatchCheck9,
            colorSwatchCheck10, colorPickCheck;

    /**
     * originalBitmap is the loaded sticker and is only read; editedBitmap is its tinted copy;
     * adjustedBitmap keeps the latest alpha-faded copy of editedBitmap.
     */
    Bitmap originalBitmap,editedBitmap, adjustedBitmap;
    /**
     * Both hold "0" or "1" as flags; imageLoaded turns "1" once the first loaded bitmap has been
     * saved.
     */
    String imageLoaded,adjustState;

    ImageLoader imageLoader;
    String stickerPath;

    File storageDir;
    /**
     * -1 as an ARGB int is 0xFFFFFFFF, opaque white, so the first picker dialog opens on white;
     * after that it opens on the last colour confirmed with OK.
     */
    private int selectedColor = -1;

    SeekBar adjustSeekBar;

    /**
     * Listener for the hue bar; it only changes the view's colour filter and never touches the
     * three bitmaps.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar sb) {
        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        // With the neutral point at 100, progress 130 gives a hue shift of 30 and progress 40
        // gives -60.
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            Logger.log(TAG, "Hue Adjust Seekbar");
            // progress 100 is the neutral position; other values shift the hue by progress - 100
            int hueProgress = progress;
            if (hueProgress == 100) {
                hueProgress = 0;
            } else {
                hueProgress -= 100;
            }
            // setColorFilter replaces the view's previous filter, so each move sets an absolute
            // hue shift rather than adding to the last one.
            stickerImage.setColorFilter(ColorFilterGenerator.adjustHue(hueProgress));
        }
    };

    /**
     * Writes the given bitmap to the fixed temporary file and records that file in outputFile; if
     * the folder cannot be made, outputFile stays null and nothing is written.
     */
    private void saveBitmap(Bitmap bitmap){

        outputFile = getOutputFile();
        if (outputFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            // PNG is lossless and keeps the alpha channel, so transparent sticker areas survive.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }

    }

    /**
     * Called from the picker's OK handler so the next dialog opens on this colour.
     */
    private void setSelectedColor(int color) {
        selectedColor = color;
    }
    /**
     * Builds the same path on every call, so each save replaces the previous img.png.
     */
    private File getOutputFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/.TEMP");
        // Returns null only when the folder is missing and mkdirs fails; an existing folder is
        // reused as is.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator
                + "img.png");
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size as the input, drawn through a SRC_ATOP
     * colour filter; the input bitmap is not changed.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {

        Paint paint = new Paint();

        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // With SRC_ATOP the pixel keeps its own alpha and its colour becomes tint·pixelAlpha + (1
        // − tintAlpha)·pixelColour, so an opaque tint such as #ffad60 turns every visible pixel
        // into that colour while a half-transparent pixel stays half-transparent, and a tint with
        // zero alpha leaves the colour as it was.
        Bitmap mutableBitmapNew = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(mutableBitmapNew);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        cvs.drawBitmap(bitmap, 0, 0, paint);

        return mutableBitmapNew;
    }

    /**
     * Saves the sticker view's picture off the main thread; the parameter is the view, the result
     * is the saved path or null.
     */
    private class SaveFilesTask extends AsyncTask<ImageView, Integer, String> {
        /**
         * finishOnSave is checked first, so with both true the activity only finishes and sends no
         * broadcast; the OK button passes broadcastResult true and finishOnSave false.
         */
        final boolean broadcastResult;
        final boolean finishOnSave;

        public SaveFilesTask(boolean broadcastResult, boolean finishOnSave) {
            this.broadcastResult = broadcastResult;
            this.finishOnSave = finishOnSave;
        }

        /**
         * Shows the progress indicator before the background work; onPostExecute hides it again.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Asks AppUtils for a bitmap of the view and saves it under the name "temp" with this
         * activity's quality and format; any exception is logged and null is returned.
         */
        protected String doInBackground(ImageView... params) {
            String imgPath = null;
            try {
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    imgPath = AppUtils.saveBitmap(getActivity(), bitmap, "temp", compressQuality, format);
                }
            } catch (Exception e) {
                Logger.logException(getActivity(), "SaveFilesTask", e);
            }
            return imgPath;
        }

        /**
         * Runs on the main thread with the path from doInBackground.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                // A null or empty path means the save failed, so only the progress is hidden and
                // the user stays on this screen.
                if (result != null && result.length() != 0) {
                    if (this.finishOnSave) {
                        getActivity().finish();
                    } else if (this.broadcastResult) {
                        // Sends two broadcasts in turn, ACTION_LIST with FINISHLIST set to
                        // "FINISH" and then ACTION_DASH carrying the saved path as "sticker_path",
                        // and only after both closes this activity.
                        Intent intentFinish = new Intent();
                        intentFinish.setAction("ACTION_LIST");
                        Bundle extras = new Bundle();
                        extras.putString("FINISHLIST", "FINISH");
                        intentFinish.putExtras(extras);
                        sendBroadcast(intentFinish);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_DASH");
                        Bundle bundle = new Bundle();
                        bundle.putString("sticker_path", result);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any exception while hiding progress, broadcasting or finishing is reported to
                // the user as a failed save.
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }


    /**
     * Returns a new bitmap with every pixel's alpha scaled by alpha/255; 255 keeps the image as it
     * is and 0 makes it fully invisible.
     */
    public Bitmap applyAlpha(Bitmap originalImage, int alpha) {
        Bitmap transparentImage = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentImage);

        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        // The paint alpha multiplies the source alpha, so an opaque pixel drawn with alpha 64 ends
        // with alpha 64.
        paint.setAlpha(alpha);
        canvas.drawBitmap(originalImage, 0, 0, paint);

        return transparentImage;
    }


    /**
     * Passed with compressQuality to AppUtils.saveBitmap by the save task.
     */
    private String format="png";
    private int compressQuality = 100;


    /**
     * Hides all twelve check marks; callers then show the one for the chosen colour.
     */
    public void hideColorChecks(){

        defaultColorCheck.setVisibility(View.GONE);
        colorSwatchCheck1.setVisibility(View.GONE);
        colorSwatchCheck2.setVisibility(View.GONE);
        colorSwatchCheck3.setVisibility(View.GONE);
        colorSwatchCheck4.setVisibility(View.GONE);
        colorSwatchCheck5.setVisibility(View.GONE);
        colorSwatchCheck6.setVisibility(View.GONE);
        colorSwatchCheck7.setVisibility(View.GONE);
        colorSwatchCheck8.setVisibility(View.GONE);
        colorSwatchCheck9.setVisibility(View.GONE);
        colorSwatchCheck10.setVisibility(View.GONE);
        colorPickCheck.setVisibility(View.GONE);

    }

    /**
     * Handles the buttons, the ten swatches, the default swatch and the colour picker.
     */
    @Override
    public void onClick(View v) {
        try {
            // Every tap, whichever view it is, first resets the "Common_Counter" preference and
            // runs the shared click handling; a failure there is only logged so the tap still
            // proceeds.
            AppUtils.saveInt(getActivity(), "Common_Counter", 0);
            AppUtils.handleCommonClick(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The click count and interstitial ad run for every tap, including Back and OK, before the
        // view's own action.
        increaseClickCount();
        showInterstitialAd();
        // Until the sticker has loaded there is nothing to tint, so the colour taps wait for it.
        if (originalBitmap == null && v != backButton && v != okButton) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                try {
                    // outputFile is set only by saveBitmap after the sticker has loaded. While it
                    // is null this call throws, the catch logs it and says the save failed, and no
                    // save task is started.
                    Logger.log(TAG, "" + outputFile.getAbsolutePath());
                    new SaveFilesTask(true, false).execute(new ImageView[]{stickerImage});
                } catch (Exception e) {
                    Logger.logException(e);
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
                break;
            // Each swatch tints originalBitmap, not editedBitmap, so tints replace each other
            // instead of stacking; setting the opacity bar to 255 then calls onProgressChanged
            // whenever the bar was elsewhere, which redraws at full opacity and sets adjustState
            // back to "1".
            case R.id.c1:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck1.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c2:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck2.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c3:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck3.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c4:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck4.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c5:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck5.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c6:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck6.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c7:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck7.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c8:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck8.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c9:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck9.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c10:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                colorSwatchCheck10.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            // Same steps as a swatch, using defaultColor, so this choice returns the sticker to
            // its loaded look.
            case R.id.img_default:
                adjustState="0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);
                hideColorChecks();
                defaultColorCheck.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            // Opens a colour-wheel dialog; the tint is applied only when the user presses OK.
            case R.id.img_color_pk:
                ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder.with(this);
                // The dialog starts on selectedColor, shows a lightness slider and colour preview,
                // and hides the alpha slider and the hex edit field.
                colorPicker.setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            // Only logs each colour the wheel passes through; nothing on screen
                            // changes until OK.
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            // Receives the confirmed colour and all colours the dialog holds.
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Stored before the null check, so the next dialog opens on this
                                // colour even when no tint is applied.
                                setSelectedColor(selectedColor);
                                // The tint, check mark and opacity reset run only when the library
                                // passes a non-null colour array.
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }

                                    // Tints from originalBitmap, like the swatches, so earlier
                                    // tints do not carry over.
                                    editedBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerImage.setImageBitmap(editedBitmap);
                                    hideColorChecks();
                                    colorPickCheck.setVisibility(View.VISIBLE);
                                    adjustState="0";
                                    colorSeekBar.setProgress(255);

                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            // Cancel leaves the current tint, check mark and selectedColor
                            // unchanged.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build().show();

                break;
        }
    }
    /**
     * Builds the screen, sets up the swatches and listeners, then starts loading the sticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);
        // Banner and interstitial ads are loaded only when AppUtils reports ads as enabled.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }

        // Both flags start at "0" so the first loaded bitmap will be saved.
        imageLoaded="0";
        adjustState="0";
        storageDir = Environment
                .getExternalStorageDirectory();
        defaultColor="#00000000";

        swatchColor1="#ffe0bd";
        swatchColor2= "#ffcd94";
        swatchColor3= "#eac086";
        swatchColor4= "#ffad60";
        swatchColor5= "#ffe39f";
        swatchColor6= "#8d5524";
        swatchColor7= "#c68642";
        swatchColor8= "#e0ac69";
        swatchColor9= "#f1c27d";
        swatchColor10= "#ffdbac";

        // The cast types must match the layout's views; a mismatch throws ClassCastException here.
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        stickerImage = (ImageView) findViewById(R.id.img_stiker);
        defaultColorView = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        // The activity itself handles the opacity bar; the hue bar gets its own listener further
        // down.
        colorSeekBar.setOnSeekBarChangeListener(this);
        colorSwatch1 = (ImageView) findViewById(R.id.c1);
        colorSwatch2 = (ImageView) findViewById(R.id.c2);
        colorSwatch3 = (ImageView) findViewById(R.id.c3);
        colorSwatch4 = (ImageView) findViewById(R.id.c4);
        colorSwatch5 = (ImageView) findViewById(R.id.c5);
        colorSwatch6 = (ImageView) findViewById(R.id.c6);
        colorSwatch7 = (ImageView) findViewById(R.id.c7);
        colorSwatch8 = (ImageView) findViewById(R.id.c8);
        colorSwatch9 = (ImageView) findViewById(R.id.c9);
        colorSwatch10 = (ImageView) findViewById(R.id.c10);
        colorPickView = (ImageView) findViewById(R.id.img_color_pk);

        defaultColorCheck = (ImageView) findViewById(R.id.img_default_r);
        colorSwatchCheck1 = (ImageView) findViewById(R.id.c1_r);
        colorSwatchCheck2 = (ImageView) findViewById(R.id.c2_r);
        colorSwatchCheck3 = (ImageView) findViewById(R.id.c3_r);
        colorSwatchCheck4 = (ImageView) findViewById(R.id.c4_r);
        colorSwatchCheck5 = (ImageView) findViewById(R.id.c5_r);
        colorSwatchCheck6 = (ImageView) findViewById(R.id.c6_r);
        colorSwatchCheck7 = (ImageView) findViewById(R.id.c7_r);
        colorSwatchCheck8 = (ImageView) findViewById(R.id.c8_r);
        colorSwatchCheck9 = (ImageView) findViewById(R.id.c9_r);
        colorSwatchCheck10 = (ImageView) findViewById(R.id.c10_r);
        colorPickCheck = (ImageView) findViewById(R.id.img_color_pk_r);

        // The default colour is marked as chosen until the user picks another.
        hideColorChecks();
        defaultColorCheck.setVisibility(View.VISIBLE);
        // A stored theme colour that fails to parse is only logged, so the picker icon keeps its
        // own colours.
        try {
            String colorTheme = AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242");
            int colorAccent = Color.parseColor(colorTheme);
            // MULTIPLY darkens the icon towards the theme colour while keeping its shape.
            colorPickView.setColorFilter(colorAccent, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#424242")); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(5);

        // Each swatch shows its colour as a rounded rectangle built from the same string its tap
        // will use.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(swatchColor1)); // Changes this drawbale to use a single color instead of a gradient
        drawable.setCornerRadius(5);
        colorSwatch1.setImageDrawable(drawable);

        GradientDrawable drawable_2 = new GradientDrawable();
        drawable_2.setColor(Color.parseColor(swatchColor2)); // Changes this drawbale to use a single color instead of a gradient
        drawable_2.setCornerRadius(5);
        colorSwatch2.setImageDrawable(drawable_2);

        GradientDrawable drawable_3 = new GradientDrawable();
        drawable_3.setColor(Color.parseColor(swatchColor3)); // Changes this drawbale to use a single color instead of a gradient
        drawable_3.setCornerRadius(5);
        colorSwatch3.setImageDrawable(drawable_3);

        GradientDrawable drawable_4 = new GradientDrawable();
        drawable_4.setColor(Color.parseColor(swatchColor4)); // Changes this drawbale to use a single color instead of a gradient
        drawable_4.setCornerRadius(5);
        colorSwatch4.setImageDrawable(drawable_4);

        GradientDrawable drawable_5 = new GradientDrawable();
        drawable_5.setColor(Color.parseColor(swatchColor5)); // Changes this drawbale to use a single color instead of a gradient
        drawable_5.setCornerRadius(5);
        colorSwatch5.setImageDrawable(drawable_5);

        GradientDrawable drawable_6 = new GradientDrawable();
        drawable_6.setColor(Color.parseColor(swatchColor6)); // Changes this drawbale to use a single color instead of a gradient
        drawable_6.setCornerRadius(5);
        colorSwatch6.setImageDrawable(drawable_6);

        GradientDrawable drawable_7 = new GradientDrawable();
        drawable_7.setColor(Color.parseColor(swatchColor7)); // Changes this drawbale to use a single color instead of a gradient
        drawable_7.setCornerRadius(5);
        colorSwatch7.setImageDrawable(drawable_7);

        GradientDrawable drawable_8 = new GradientDrawable();
        drawable_8.setColor(Color.parseColor(swatchColor8)); // Changes this drawbale to use a single color instead of a gradient
        drawable_8.setCornerRadius(5);
        colorSwatch8.setImageDrawable(drawable_8);

        GradientDrawable drawable_9 = new GradientDrawable();
        drawable_9.setColor(Color.parseColor(swatchColor9)); // Changes this drawbale to use a single color instead of a gradient
        drawable_9.setCornerRadius(5);
        colorSwatch9.setImageDrawable(drawable_9);

        GradientDrawable drawable_10 = new GradientDrawable();
        drawable_10.setColor(Color.parseColor(swatchColor10)); // Changes this drawbale to use a single color instead of a gradient
        drawable_10.setCornerRadius(5);
        colorSwatch10.setImageDrawable(drawable_10);

        // Every colour choice shares onClick, which tells them apart by view id.
        defaultColorView.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorPickView.setOnClickListener(this);

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();

        stickerPath = getIntent().getStringExtra("sticker_path");
        Logger.log(TAG, "stiker_path--------" + stickerPath);
        // On success the sticker is shown with the default tint, and the first loader to finish
        // saves the original bitmap.
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                originalBitmap=resource;
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);
                // The flag keeps the second loader from saving the file again.
                if (imageLoaded.equals("0")) {
                    imageLoaded="1";
                    saveBitmap(originalBitmap);
                }
            }
        });

        // Whichever loader finishes later still replaces originalBitmap and shows the default tint
        // again, while the visible check mark stays where it was.
        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                originalBitmap=bitmap;
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);
                if (imageLoaded.equals("0")) {
                    imageLoaded="1";
                    saveBitmap(originalBitmap);
                }
            }

            // Failures are ignored; if both loaders fail, originalBitmap stays null, colour taps
            // return early and OK reports a failed save.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // Wired last, after the loaders are started; until a bitmap arrives the hue filter still
        // applies to whatever the view shows.
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        adjustSeekBar.setOnSeekBarChangeListener(hueSeekListener);


    }

    /**
     * Called for user drags and also when code changes the progress, as each colour choice does
     * when it resets the bar to 255.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Set before the null check, so the flag turns "1" even when nothing is drawn.
        adjustState = "1";
        // Needs editedBitmap to be loaded, so the bar changes nothing before that. The bar always
        // works on the tinted bitmap, not on the previous alpha result, so moving it down and back
        // up restores full opacity instead of compounding. A pixel with alpha 200 at progress 128
        // ends at about 200*128/255 = 100.
        if (editedBitmap == null) {
            return;
        }
        adjustedBitmap = applyAlpha(editedBitmap,progress);
        stickerImage.setImageBitmap(applyAlpha(editedBitmap,progress));

    }

    /**
     * Required by the listener interface; a drag needs no setup.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Required by the listener interface; each step is already drawn in onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
