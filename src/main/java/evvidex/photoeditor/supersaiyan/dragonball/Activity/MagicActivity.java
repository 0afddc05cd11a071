/*
 * Runs a photo-editing screen for the image path passed in the "image_uri" extra. The user can lay
 * stickers and text over the image, paint with brushes, apply lookup-table effects or color-matrix
 * adjustments, and save the composed frame. One click listener routes every toolbar and panel tap.
 * It checks permissions and clears the sticker selection before doing anything else. The
 * adjustment handlers share a single piece of state, namely which indicator view is visible: a
 * tool click shows one indicator, and the seek bars, Cancel and Apply read it to decide what to
 * change. Child screens for picking, cropping, text and stickers are launched for a result, and
 * their outcomes come back through onActivityResult, except stickers, which arrive as a broadcast.
 * mainBitmap holds the loaded image that effects start from, and isEdited decides whether leaving
 * asks to save.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.Brusheffect.BrushEffectManager;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.colorfilter.ColorFilterGenerator;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.dialog.DialogHelper;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.AppDataResponse;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.sticker.StickerView;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch.MultiTouchListener;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.touch.TouchCallback;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.BrushAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.EffectAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledOption;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * The doInBackground bodies of the AsyncTasks below run off the main thread. All other handlers
 * here, including both receivers' onReceive, run on the main thread.
 */
public class MagicActivity extends BaseActivity {

    /**
     * Frame handed to SaveTask. Whatever it holds when saving (background image, stickers, brush
     * strokes inside it) is what gets written to the file.
     */
    RelativeLayout layoutMainFrame;
    /**
     * Shows the working image. Adjustments are applied as a color filter on this view, and effects
     * replace its bitmap. mainBitmap keeps the unfiltered source that effects are computed from.
     */
    ImageView imgMainBackground;
    /**
     * Parent of every StickerView. The stickers list mirrors its children, so the sticker-clear
     * action and the sticker delete callback update both together.
     */
    RelativeLayout canvasView;
    /**
     * Set from the launching intent's "image_uri" extra and replaced after a successful gallery
     * pick. It is read again only when stickers are cleared before any bitmap has finished
     * loading.
     */
    private String filePath;
    ImageView imgCrop, imgAddPhoto, imgEmoji, imgTextPlus, imgEmojiRemove, imgEffect, imgSave, imgLock, imgAdj, imgMagicBrush;
    ImageView imgBrightness, imgContrast, imgSaturation, imgExposure, imgHue, imgTemp, imgCancel, imgSaveEffect, imgBack;
    View indicatorBrightness, indicatorContrast, indicatorSaturation, indicatorExposure, indicatorHue, indicatorTemp;
    /**
     * Each tapped view is compared by identity against the fields below, so a view is handled only
     * if initViews both assigns the field and registers this listener on it. Without permissions a
     * tap only requests them and does nothing else.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard();
            dismissPopups();
            if (!hasPermissions()) {
                askPermissions(AppConstants.PERMISSIONS);
            } else {
                // Every tool starts with no sticker in edit mode, so the previous sticker's
                // handles are turned off before another panel opens.
                clearStickerSelection();
                if (v == imgCrop) {
                    llAdj.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        // hideView fades effectsHor and leaves it INVISIBLE, not GONE. This check
                        // therefore reads VISIBLE only while the effects strip is actually shown
                        // or still fading out.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        cropImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgAddPhoto) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        pickImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgEmoji) {
                    llAdj.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // The banner is stopped before leaving the screen. onActivityResult
                        // reloads it for request code 333 when ads are enabled.
                        stopBannerAd(false);
                        Intent intent = new Intent(getActivity(), StickerActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            // With ads on, the launch goes through startActivityWithAd with the
                            // same request code, so the result is still matched in
                            // onActivityResult.
                            startActivityWithAd(getActivity(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgTextPlus) {
                    llAdj.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        stopBannerAd(false);
                        Intent intent = new Intent(getActivity(), TextActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            startActivityWithAd(getActivity(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgEffect) {
                    llAdj.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        // filtersLoaded becomes true as soon as the async load starts, not when it
                        // finishes. A second tap during loading therefore does not build the list
                        // again.
                        if (!filtersLoaded) {
                            loadFilters();
                            filtersLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    try {
                        // The same button both opens and closes the effects strip, depending on
                        // its current visibility.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        } else {
                            showView(effectsHor);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgEmojiRemove) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Removes every sticker and puts mainBitmap back on the view. This
                        // replaces any effect result or applied adjustment bitmap. A live color
                        // filter on the view is not touched here.
                        canvasView.removeAllViews();
                        stickers.clear();
                        if (mainBitmap != null) {
                            setMainBitmap(mainBitmap);
                        } else {
                            loadImage(filePath, false);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgSave) {
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Saves the whole frame. On success it opens the share screen, and
                        // openSharePhoto then finishes this activity.
                        new SaveTask(true, false).execute(layoutMainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (v == imgLock) {
                    // isLocked starts true and initViews installs no touch listener on the
                    // background. The background image therefore gets no touch gestures until the
                    // first unlock.
                    if (isLocked) {
                        isLocked = false;
                        imgLock.setImageResource(R.drawable.btn_unlock);
                        // A fresh MultiTouchListener is attached on each unlock. Its touchCallback
                        // marks the image as edited and deselects stickers when a gesture begins.
                        imgMainBackground.setOnTouchListener(new MultiTouchListener(touchCallback));
                    } else {
                        isLocked = true;
                        imgLock.setImageResource(R.drawable.btn_lock);
                        imgMainBackground.setOnTouchListener(null);
                    }
                } else if (v == imgAdj) {
                    toggleAdjustPanel();
                } else if (v == imgMagicBrush) {
                    // Opening the brush panel hides the effects strip, the adjustment panel and
                    // the bottom menu. The menu comes back only through the brush Done button.
                    clearStickerSelection();
                    hideView(effectsHor);
                    llAdj.setVisibility(View.GONE);
                    llBrush.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        if (!brushesLoaded) {
                            loadBrushes();
                            brushesLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layMagicBrushDelete) {
                    // Delete and undo act only on brushOverlay's strokes; stickers and the
                    // background image are unaffected.
                    brushOverlay.clearAll();
                } else if (v == layMagicBrushUndo) {
                    brushOverlay.undo();
                } else if (v == layMagicBrushDone) {
                    // drawingLocked is a static flag on OverlayBrushView. After Done, drawing
                    // stays off until a brush is picked from the list again, which clears the
                    // flag.
                    OverlayBrushView.drawingLocked = true;
                    llBrush.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else if (v == llBrightness) {
                    // Each adjustment tool follows the same order: hide all indicators, show its
                    // own, then reset the bar. resetAdjustSeekBar reads the visible indicator, so
                    // calling it before the indicator is shown would reset for the wrong tool or
                    // not at all.
                    hideIndicators();
                    indicatorBrightness.setVisibility(View.VISIBLE);
                    // Scrolls the tool strip so the tapped tool is brought into view.
                    horizontalScrollView.requestChildFocus(llBrightness, llBrightness);
                    resetAdjustSeekBar();
                    // Brightness, contrast, saturation, exposure and hue share the plain seek bar.
                    // Only temperature swaps in the color bar.
                    seekBarAdjustTemp.setVisibility(View.GONE);
                    seekBarAdjust.setVisibility(View.VISIBLE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == llContrast) {
                    hideIndicators();
                    indicatorContrast.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(indicatorContrast, indicatorContrast);
                    resetAdjustSeekBar();
                    seekBarAdjustTemp.setVisibility(View.GONE);
                    seekBarAdjust.setVisibility(View.VISIBLE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == llSaturation) {
                    hideIndicators();
                    indicatorSaturation.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(indicatorSaturation, indicatorSaturation);
                    resetAdjustSeekBar();
                    seekBarAdjustTemp.setVisibility(View.GONE);
                    seekBarAdjust.setVisibility(View.VISIBLE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == llExposure) {
                    hideIndicators();
                    indicatorExposure.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(indicatorExposure, indicatorExposure);
                    resetAdjustSeekBar();
                    seekBarAdjustTemp.setVisibility(View.GONE);
                    seekBarAdjust.setVisibility(View.VISIBLE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == llHue) {
                    hideIndicators();
                    indicatorHue.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(indicatorHue, indicatorHue);
                    resetAdjustSeekBar();
                    seekBarAdjustTemp.setVisibility(View.GONE);
                    seekBarAdjust.setVisibility(View.VISIBLE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == llTemp) {
                    hideIndicators();
                    indicatorTemp.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(indicatorTemp, indicatorTemp);
                    resetAdjustSeekBar();
                    // Temperature shows the ColorSeekBar instead. Its colorChangeListener, not
                    // seekBarChangeListener, applies the change.
                    seekBarAdjustTemp.setVisibility(View.VISIBLE);
                    seekBarAdjust.setVisibility(View.GONE);
                    if (llAdjustSeekbar.getVisibility() != View.VISIBLE) {
                        makeVisible(llAdjustSeekbar);
                    }
                } else if (v == imgCancel) {
                    // Cancel works on whichever indicator is visible: the filter is removed and
                    // the bar is moved back toward its middle. If the progress actually changes,
                    // setProgress fires onProgressChanged, which sets the active adjustment again
                    // with a value of 0.
                    imgMainBackground.setColorFilter(0);
                    makeGone(llAdjustSeekbar);
                    if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(100);
                    } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(100);
                    } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(100);
                    } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(100);
                    } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(100);
                    } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
                        imgMainBackground.setColorFilter(null);
                        seekBarAdjust.setProgress(70);
                    }
                } else if (v == imgSaveEffect) {

                    // Apply runs only while the color panel is shown. It bakes the current filter
                    // into pixels: the view is turned into a bitmap through
                    // AppUtils.getBitmapFromView, the filter is removed, and that bitmap is
                    // displayed.
                    if (bottomViewColor.getVisibility() == View.VISIBLE) {
                        if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                            // mainBitmap is not replaced here. A later effect or sticker reset
                            // starts again from the image as it was before this adjustment.
                            Bitmap b = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b);
                            makeGone(llAdjustSeekbar);
                        } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                            Bitmap b1 = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b1);
                            makeGone(llAdjustSeekbar);
                        } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                            Bitmap b2 = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b2);
                            makeGone(llAdjustSeekbar);
                        } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                            Bitmap b3 = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b3);
                            makeGone(llAdjustSeekbar);
                        } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                            Bitmap b4 = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b4);
                            makeGone(llAdjustSeekbar);
                        } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
                            Bitmap b5 = AppUtils.getBitmapFromView(imgMainBackground);
                            imgMainBackground.setColorFilter(null);
                            imgMainBackground.setImageBitmap(b5);
                            makeGone(llAdjustSeekbar);
                        }


                    }
                } else if (v == imgBack) {
                    // Same choice as onBackPressed, except the effects strip is not checked first.
                    if (isEdited) {
                        clearStickerSelection();
                        showSaveDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    };
    /**
     * Last file picked from the gallery. Cropping works on this file, not on filePath, so a crop
     * before any pick only shows the missing-picture message.
     */
    File selectedFile;
    SeekBar seekBarAdjust;
    HorizontalScrollView horizontalScrollView;
    LinearLayout llBrightness, llContrast, llSaturation, llExposure, llHue, llTemp, llAdjustSeekbar, bottomViewColor;
    LinearLayout bottomMenu;
    ImageLoader imageLoader;
    UpdateReceiver updateReceiver;
    /**
     * True means the background image ignores touches. The lock button toggles it together with
     * the background's touch listener.
     */
    boolean isLocked = true;
    ColorSeekBar seekBarAdjustTemp;
    private String tag = getClass().getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();
    private boolean filtersLoaded = false;
    /**
     * With the bar's max of 200 set by resetAdjustSeekBar, progress is mapped to -100..100 by
     * subtracting 100; for example, 150 gives 50 and 40 gives -60. Each change replaces the
     * previous filter rather than stacking on it, until Apply bakes it in. Temperature has no
     * branch here.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            int progress2 = 0;
            if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Brightness Adjust Seekbar");
                // At the middle value, 100, the amount stays 0.
                if (progress != 100) {
                    progress2 = (progress - 100);
                }
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustBrightness(progress2));
            } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Contrast Adjust Seekbar");
                if (progress != 100) {
                    progress2 = (progress - 100);
                }
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustContrast(progress2));
            } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Saturation Adjust Seekbar");
                if (progress != 100) {
                    progress2 = (progress - 100);
                }
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustSaturation(progress2));
            } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Exposure Adjust Seekbar");
                if (progress != 100) {
                    progress2 = (progress - 100);
                }
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustExposure(progress2));
            } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Hue Adjust Seekbar");
                if (progress != 100) {
                    progress2 = (progress - 100);
                }
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustHue(progress2));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Only while the temperature indicator is visible, the chosen color's red, green and blue
     * parts go to adjustColor. The first two callback arguments are not used.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int i, int progress2, int color) {
            if (indicatorTemp.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Tempature Adjust Seekbar");
                imgMainBackground.setColorFilter(ColorFilterGenerator.adjustColor(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };
    /**
     * Receives touches on the background image once it is unlocked. The start of each gesture
     * marks the image as edited and turns off sticker edit mode.
     */
    TouchCallback touchCallback = new TouchCallback() {
        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isEdited = true;
                clearStickerSelection();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };
    /**
     * Supplies brush resources by list position. brushOverlay draws with whichever brush was set
     * on it last.
     */
    private BrushEffectManager brushEffects;
    private OverlayBrushView brushOverlay;
    /**
     * llAdj holds the adjustment tools and llBrush the brush controls; effectsHor is the effects
     * strip toggled by the effect button.
     */
    private LinearLayout layMagicBrushDelete, layMagicBrushUndo, layMagicBrushDone, brushEffectsHor, effectsHor, llAdj, llBrush;
    private RecyclerView brushEffectsList, effectsList;
    /**
     * Computed once when the activity object is built, from a fixed prefix plus seconds since the
     * epoch, so every save from this screen uses the same name.
     */
    private String fileName = "Goku Super Saiyan Photo Editor_" + System.currentTimeMillis() / 1000L;
    /**
     * Kept in step with canvasView's StickerView children. Both are cleared by the sticker-clear
     * action, and a single entry is removed by a sticker's delete callback.
     */
    private ArrayList<View> stickers = new ArrayList<>();
    private ArrayList<String> brushThumbs = new ArrayList<>();
    /**
     * Set after the first brush load is started, so the thumbnail list is built once per screen.
     */
    private boolean brushesLoaded = false;
    /**
     * Decides whether leaving asks to save. It is set by image loads, new stickers, background
     * touches and effect picks, and cleared only by a successful save.
     */
    boolean isEdited = false;
    private String format = "png";
    private AlertDialog saveDialog;
    /**
     * Created in onCreate and reused by every FilterTask. Each task sets the lookup bitmap and the
     * source image on these shared objects before reading the result.
     */
    private GPUImageLookupFilter lookupFilter;
    private GPUImage gpuImage;
    /**
     * One entry per effect. Its index is the position passed to FilterTask, with index 0 meaning
     * no effect.
     */
    private ArrayList<LabeledOption> filterItems = new ArrayList<>();
    /**
     * The sticker currently in edit mode. It is kept after deselection so the next selection can
     * turn it off first.
     */
    private StickerView currentSticker;
    /**
     * mainBitmap is the loaded, possibly width-scaled image that effects are computed from.
     * filteredBitmap is the latest effect result and is reset to mainBitmap on each load.
     */
    private Bitmap mainBitmap, filteredBitmap;
    /**
     * Passed with format to AppUtils.saveBitmap for every save.
     */
    private int quality = 100;

    /**
     * Gets the shared ImageLoader instance. onCreate runs this before initViews because initViews
     * ends with loadImage, which uses imageLoader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Binds every view and click listener, gives both effect lists horizontal
     * LinearLayoutManagers, and finally starts loading filePath.
     */
    private void initViews() {
        layoutMainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        imgMainBackground = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        imgCrop = (ImageView) findViewById(R.id.img_crop);
        imgCrop.setOnClickListener(clickListener);
        imgAddPhoto = (ImageView) findViewById(R.id.img_add_photo);
        imgAddPhoto.setOnClickListener(clickListener);
        imgEmoji = (ImageView) findViewById(R.id.img_emoji);
        imgEmoji.setOnClickListener(clickListener);
        imgTextPlus = (ImageView) findViewById(R.id.img_textplus);
        imgTextPlus.setOnClickListener(clickListener);
        imgEffect = (ImageView) findViewById(R.id.img_effect);
        imgEffect.setOnClickListener(clickListener);
        imgEmojiRemove = (ImageView) findViewById(R.id.img_emojiremove);
        imgEmojiRemove.setOnClickListener(clickListener);
        imgSave = (ImageView) findViewById(R.id.img_save);
        imgSave.setOnClickListener(clickListener);
        imgLock = (ImageView) findViewById(R.id.img_lock);
        imgLock.setOnClickListener(clickListener);
        imgAdj = (ImageView) findViewById(R.id.img_adj);
        imgAdj.setOnClickListener(clickListener);
        imgMagicBrush = (ImageView) findViewById(R.id.img_magic_brush);
        imgMagicBrush.setOnClickListener(clickListener);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        imgBrightness = (ImageView) findViewById(R.id.img_brightness);
        imgContrast = (ImageView) findViewById(R.id.img_contrast);
        imgSaturation = (ImageView) findViewById(R.id.img_saturation);
        imgExposure = (ImageView) findViewById(R.id.img_exposure);
        imgHue = (ImageView) findViewById(R.id.img_hue);
        imgTemp = (ImageView) findViewById(R.id.img_temp);
        imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(clickListener);
        imgSaveEffect = (ImageView) findViewById(R.id.img_saveEffect);
        imgSaveEffect.setOnClickListener(clickListener);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(clickListener);
        seekBarAdjust = (SeekBar) findViewById(R.id.seekbar_adjust);
        seekBarAdjustTemp = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        seekBarAdjust.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarAdjustTemp.setOnColorChangeListener(colorChangeListener);
        llBrightness = (LinearLayout) findViewById(R.id.ll_img_brightness);
        llContrast = (LinearLayout) findViewById(R.id.ll_img_contrast);
        llSaturation = (LinearLayout) findViewById(R.id.ll_img_saturation);
        llExposure = (LinearLayout) findViewById(R.id.ll_img_exposure);
        llHue = (LinearLayout) findViewById(R.id.ll_img_hue);
        llTemp = (LinearLayout) findViewById(R.id.ll_img_temp);
        llBrightness.setOnClickListener(clickListener);
        llContrast.setOnClickListener(clickListener);
        llSaturation.setOnClickListener(clickListener);
        llExposure.setOnClickListener(clickListener);
        llHue.setOnClickListener(clickListener);
        llTemp.setOnClickListener(clickListener);

        indicatorBrightness = findViewById(R.id.indicator_brightness);
        indicatorContrast = findViewById(R.id.indicator_contrast);
        indicatorSaturation = findViewById(R.id.indicator_saturation);
        indicatorExposure = findViewById(R.id.indicator_exposure);
        indicatorHue = findViewById(R.id.indicator_hue);
        indicatorTemp = findViewById(R.id.indicator_temp);
        llAdjustSeekbar = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomViewColor = (LinearLayout) findViewById(R.id.bottom_view_color);
        llAdj = (LinearLayout) findViewById(R.id.ll_adj);
        llBrush = (LinearLayout) findViewById(R.id.ll_bursh);


        // BrushEffectManager is obtained through getInstance rather than constructed here.
        brushEffects = BrushEffectManager.getInstance(getActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        layMagicBrushDelete = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        layMagicBrushDelete.setOnClickListener(clickListener);
        layMagicBrushUndo = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        layMagicBrushUndo.setOnClickListener(clickListener);
        layMagicBrushDone = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        layMagicBrushDone.setOnClickListener(clickListener);
        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Each RecyclerView needs its own layout manager instance; the brush and effect lists each
        // get a separate one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(layoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());

        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        llAdj = (LinearLayout) findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(layoutManager1);
        effectsList.setItemAnimator(new DefaultItemAnimator());

        // The first image is scaled so its width fills the display width minus the background
        // view's side margins.
        loadImage(filePath, true);
    }

    /**
     * Fills brushThumbs with ten thumbnail asset URIs off the main thread, then binds a
     * BrushAdapter that shows them through imageLoader. A tap on thumbnail p selects
     * brushEffects.getBrush(p), so thumbnail order and brush order are tied by position.
     */
    private void loadBrushes() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Clearing first means a repeated load still gives exactly ten entries.
                    brushThumbs.clear();
                    brushThumbs.add("assets://brushthumb/b1.png");
                    brushThumbs.add("assets://brushthumb/b2.png");
                    brushThumbs.add("assets://brushthumb/b3.png");
                    brushThumbs.add("assets://brushthumb/b4.png");
                    brushThumbs.add("assets://brushthumb/b5.png");
                    brushThumbs.add("assets://brushthumb/b6.png");
                    brushThumbs.add("assets://brushthumb/b7.png");
                    brushThumbs.add("assets://brushthumb/b8.png");
                    brushThumbs.add("assets://brushthumb/b9.png");
                    brushThumbs.add("assets://brushthumb/b10.png");
                } catch (Exception e) {
                    try {
                        Logger.logException(e);
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BrushAdapter adp = new BrushAdapter(MagicActivity.this, brushThumbs, imageLoader);
                brushEffectsList.setAdapter(adp);
                adp.setOnItemClickListener(new BrushAdapter.OnBrushClickListener() {
                    @Override
                    public void onItemClick(View view, final int pos) {
                        // The brush is applied after 500 ms on a Handler made on the main thread.
                        // Setting it also clears drawingLocked, which reopens drawing after Done.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                brushOverlay.setBrushResFoundMap(brushEffects.getBrush(pos));
                                OverlayBrushView.drawingLocked = false;
                            }
                        }, 500);
                    }
                });
                showProgress(false);
            }
        }.execute();
    }


    /**
     * Showing or hiding the adjustment panel also closes the brush controls and the effects strip,
     * so only one bottom panel is shown at a time.
     */
    private void toggleAdjustPanel() {
        llBrush.setVisibility(View.GONE);
        hideView(effectsHor);
        if (llAdj.getVisibility() == View.VISIBLE) {
            hideView(llAdj);
        } else {
            showView(llAdj);
        }
    }


    /**
     * Listens through LocalBroadcastManager for the package-scoped UPDATE_ACTION, so only
     * broadcasts sent within this app reach UpdateReceiver. For example, package a.b gives the
     * action a.b.UPDATE_ACTION.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers the case where registration failed before the receiver was created.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses and cancels any earlier save dialog and drops the reference. Because
     * showSaveDialog calls this first, repeated back presses do not stack dialogs.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds 21 entries: filter_0 for the untouched image and filter_1 to filter_20, which
     * FilterTask maps to lookup0 to lookup19. The list is cleared first, so a rebuild gives 21
     * entries, not 42.
     */
    private void buildFilterList() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            filterItems.add(new LabeledOption("filter_" + i, false));
        }
    }

    /**
     * Builds the effect list off the main thread, then in onPostExecute binds an EffectAdapter
     * with the first entry preselected. Each tap runs a FilterTask for the tapped position.
     */
    private void loadFilters() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    buildFilterList();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The untouched-image entry starts selected, matching what the view shows after
                // loading.
                if (filterItems.size() > 0) {
                    filterItems.get(0).selected = true;
                }
                EffectAdapter filterAdapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(filterAdapter);
                filterAdapter.setOnItemClickListener(new EffectAdapter.OnEffectClickListener() {
                    @Override
                    public void onItemClick(View view, final int pos) {
                        // Selection is exclusive: every item is cleared before the tapped one is
                        // marked, and then the whole list is redrawn.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).selected = false;
                        }
                        filterItems.get(pos).selected = true;
                        filterAdapter.notifyDataSetChanged();
                        isEdited = true;
                        // Tasks started with execute() run one after another on AsyncTask's
                        // default serial executor. The last effect tapped is therefore the one
                        // left on screen.
                        new FilterTask(pos).execute();
                    }
                });

                showProgress(false);
            }
        }.execute();
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Turns off edit mode on the previous sticker before turning it on for the new one, so at most
     * one sticker shows its handles.
     */
    private void selectSticker(StickerView sticker) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = sticker;
            currentSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The file's entry is removed from ImageLoader's memory and disk caches first, so a file
     * rewritten at the same path is decoded again instead of being served from the cache. The
     * bitmap is handed to this listener, not bound to a view. On failure or cancel, only the
     * progress indicator is hidden and the current image stays.
     */
    private void loadImage(final String file_path, final boolean isImageScaling) {
        Logger.log(tag, "file_path:" + file_path);
        MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.log(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.log(tag, "Image Loaded");
                showProgress(false);
                // isImageScaling is true for the first image and for crop results, and false for
                // gallery picks and for the sticker-clear reload.
                if (isImageScaling) {
                    float sf = getScaleFactor(bitmap);
                    Bitmap imageScaled = scaleBitmap(bitmap, sf);
                    setMainBitmap(imageScaled);
                } else {
                    setMainBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.log(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.log(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Gives the factor that makes the bitmap as wide as the display minus the background view's
     * left and right margins. For example, a 1080-px display with margins of 20 and 20 leaves
     * 1040; a 2080-px-wide bitmap gives 0.5, and a 520-px one gives 2.0, which enlarges it.
     */
    private float getScaleFactor(Bitmap src) {
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) imgMainBackground.getLayoutParams();
        int margin = mlp.leftMargin + mlp.rightMargin;
        displayWidth = displayWidth - margin;
        return (float) displayWidth / (float) (src.getWidth());
    }

    /**
     * The crop screen gets the source path under "image_uri", and its result returns under request
     * code 393.
     */
    private void startCropActivity(String path) {
        stopBannerAd(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", path);
        if (AppUtils.isAdEnabled(getActivity())) {
            startActivityWithAd(getActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Ignores null. Any non-null bitmap, including the very first load, sets isEdited, so leaving
     * after the image loads asks to save even without other changes. filteredBitmap is reset so an
     * earlier effect result is not reused.
     */
    private void setMainBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            isEdited = true;
            mainBitmap = bitmap;
            filteredBitmap = mainBitmap;
            imgMainBackground.setImageBitmap(mainBitmap);
        }
    }

    /**
     * Uses the same factor for both sides, so the aspect ratio is kept; each side is truncated
     * toward zero. For example, 0.5 on 2080x1560 gives 1040x780. A factor small enough to make a
     * side 0 makes createScaledBitmap throw.
     */
    public Bitmap scaleBitmap(Bitmap original, float sf) {
        float scaleWidth = sf;
        float scaleHeight = sf;
        int newWidth = (int) (original.getWidth() * scaleWidth);
        int newHeight = (int) (original.getHeight() * scaleHeight);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                original, newWidth, newHeight, true);
        return resizedBitmap;
    }

    /**
     * Wraps a non-null bitmap in a StickerView that fills canvasView and is centered in it. The
     * sticker is recorded in stickers and becomes the one in edit mode. A null bitmap adds
     * nothing.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                isEdited = true;
                final StickerView stickerView = new StickerView(
                        this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Removing from both the list and the canvas keeps stickers in step with
                        // canvasView.
                        stickers.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        // Tapping another sticker moves edit mode to it and counts as an edit.
                        currentSticker.setInEdit(false);
                        currentSticker = sticker;
                        isEdited = true;
                        currentSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, params);
                stickers.add(stickerView);
                selectSticker(stickerView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens the share screen with the saved file's path and finishes this activity, so Back from
     * sharing does not return here.
     */
    public void openSharePhoto(String finaloutputPath) {
        Intent in = new Intent(getApplicationContext(), SharePhoto.class);
        in.putExtra("image_uri", finaloutputPath);
        startActivity(in);
        finish();
    }

    /**
     * Fades alpha to 0 over 100 ms and only then sets INVISIBLE, so the view still reports VISIBLE
     * until the fade ends. Alpha stays at 0 afterward, which is why showView animates it back to
     * 1. Before Jelly Bean the view is hidden at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves every indicator INVISIBLE. The tool clicks then show exactly one, and that visible
     * indicator is the state that the seek bars, Cancel and Apply read.
     */
    public void hideIndicators() {
        indicatorBrightness.setVisibility(View.INVISIBLE);
        indicatorContrast.setVisibility(View.INVISIBLE);
        indicatorExposure.setVisibility(View.INVISIBLE);
        indicatorHue.setVisibility(View.INVISIBLE);
        indicatorSaturation.setVisibility(View.INVISIBLE);
        indicatorTemp.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the bar for the visible indicator at its neutral point: 100 out of 200 for the plain
     * bar, or position 50 for the color bar. With no indicator visible, nothing changes.
     */
    public void resetAdjustSeekBar() {
        if (indicatorBrightness.getVisibility() == View.VISIBLE) {
            seekBarAdjust.setMax(200);
            seekBarAdjust.setProgress(100);
        } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
            seekBarAdjust.setMax(200);
            seekBarAdjust.setProgress(100);
        } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
            seekBarAdjust.setMax(200);
            seekBarAdjust.setProgress(100);
        } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
            seekBarAdjust.setMax(200);
            seekBarAdjust.setProgress(100);
        } else if (indicatorHue.getVisibility() == View.VISIBLE) {
            seekBarAdjust.setMax(200);
            seekBarAdjust.setProgress(100);
        } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
            seekBarAdjustTemp.setColorBarPosition(50);
        }
    }

    /**
     * currentSticker is kept, so a later selection still switches this sticker off first.
     */
    public void clearStickerSelection() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }


    /**
     * Results are told apart by request code: 444 for text, 292 for a gallery pick, 393 for a crop
     * and 333 for stickers. Progress is hidden first because pickImage shows it before leaving the
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
        String fileuri = null;
        Logger.log(tag, "requestCode: " + requestCode);
        Logger.log(tag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            // Each branch brings back the banner that was stopped before the child screen opened,
            // but only when ads are enabled.
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            // A cancelled result changes nothing.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        // The text screen returns the path of a saved image under "text_path".
                        // That image is added as a sticker, just like one from the sticker screen.
                        if (data.getExtras().containsKey("text_path")) {
                            fileuri = data.getStringExtra("text_path");
                            if (fileuri != null && fileuri.length() != 0) {
                                try {
                                    final Bitmap bitmap = BitmapFactory.decodeFile(fileuri);
                                    if (bitmap != null) {
                                        Logger.log(tag, "decodeFile getHeight is " + bitmap.getHeight());
                                        Logger.log(tag, "decodeFile getHeight is " + bitmap.getWidth());
                                        addSticker(bitmap);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            // Only an OK result changes anything. A cancelled pick leaves the current image and
            // selectedFile unchanged.
            if (resultCode == RESULT_OK) {
                hideSoftKeyboard();
                if (data != null) {
                    if (data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        Logger.log(tag, "tmp_fileUri : " + selectedImageUri.getPath());
                        // If the URI cannot be turned into a file path, the missing-picture
                        // message is shown and selectedFile keeps any earlier pick for crop;
                        // nothing is reloaded.
                        String ImageFilePath = FileUtils.getPath(getActivity(), selectedImageUri);
                        if (ImageFilePath != null && ImageFilePath.length() != 0) {
                            Logger.log(tag, "selectedImagePath : " + ImageFilePath);
                            selectedFile = new File(ImageFilePath);
                            Logger.log(tag, "fileUri : " + selectedFile.getAbsolutePath());
                        } else {
                            dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                            return;
                        }
                    }
                }

                // When the result carries no URI, a selectedFile from an earlier pick is used if
                // it still exists.
                if (selectedFile != null && selectedFile.exists()) {
                    filePath = selectedFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + filePath);
                    // Picked images are loaded unscaled, unlike the first image and crop results.
                    loadImage(filePath, false);
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        // The crop output under "cropp_path" is loaded scaled to width and
                        // replaces mainBitmap. filePath and selectedFile still point at the source
                        // file.
                        if (data.getExtras().containsKey("cropp_path")) {
                            fileuri = data.getStringExtra("cropp_path");
                            if (fileuri != null && fileuri.length() != 0) {
                                loadImage(fileuri, true);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 333) {
            // The sticker itself arrives through the ACTION_DASH broadcast; only the banner that
            // was stopped before the sticker screen opened is restored here.
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
        }
    }

    /**
     * Back first closes the effects strip, then asks to save if there are unsaved edits. Only when
     * neither applies does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else if (isEdited) {
            clearStickerSelection();
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Order matters here. The image loader must exist before initViews, which ends with loadImage.
     * The GPUImage objects must exist before any effect is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        // finish() only marks the activity to close, so the rest of onCreate still runs in that
        // case.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            filePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        initImageLoader();
        registerUpdateReceiver();
        // Registered on the context rather than through LocalBroadcastManager and kept until
        // onDestroy, so it keeps receiving while StickerActivity is in front.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());

        initViews();
    }

    /**
     * All three cleanup calls share one try block, so an exception in one skips the steps after
     * it. super.onDestroy runs either way.
     */
    @Override
    public void onDestroy() {
        try {
            stopBannerAd(true);
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Animates alpha back to 1 over 100 ms and sets VISIBLE only when the animation ends. Before
     * Jelly Bean the view is shown at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Save runs a SaveTask that finishes the activity on success instead of opening sharing.
     * Discard finishes right away. If saving fails, the dialog is already gone and the screen
     * stays open with isEdited still set.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        new SaveTask(true, true).execute(layoutMainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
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
            saveDialog = builder.create();
            saveDialog.show();

            // Button colors are set after show() because AlertDialog creates its buttons only
            // then. The positive button uses the stored theme color, or #424242 when none is
            // stored. A stored value that Color.parseColor cannot read throws and is caught below,
            // which leaves the default colors.
            int themeColor = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Opens the system picker for any image type with request code 292. The banner is stopped and
     * progress stays visible until onActivityResult hides it. The flag keeps the picker out of the
     * recent-apps list.
     */
    public void pickImage() {
        try {
            stopBannerAd(false);
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.isAdEnabled(getActivity())) {
                startActivityWithAd(getActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only a file that was picked and still exists can be cropped. Otherwise the missing-picture
     * message is shown and no screen opens.
     */
    public void cropImage() {
        if (selectedFile != null && selectedFile.exists()) {
            String path = selectedFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + path);
            startCropActivity(path);
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Turns the frame passed to execute into a bitmap in the background and writes it with
     * AppUtils.saveBitmap using fileName, quality and format. A null or empty returned path means
     * failure. isExitFinish is checked before showShare, so (true, true) finishes without sharing
     * and (true, false) opens the share screen.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean showShare, isExitFinish;

        public SaveTask(boolean showShareDialog, boolean isFinishAfterSave) {
            this.showShare = showShareDialog;
            this.isExitFinish = isFinishAfterSave;
        }


        protected String doInBackground(RelativeLayout... params) {
            Bitmap savedBitmap = null;
            String result = null;
            try {
                savedBitmap = AppUtils.getBitmapFromView(params[0]);
                if (savedBitmap != null) {
                    result = AppUtils.saveBitmap(getActivity(), savedBitmap, fileName, quality, format);
                }
            } catch (Exception e) {
                // Any exception while capturing or writing is logged, and the null result is
                // treated as a failure in onPostExecute.
                Logger.logException(getActivity(), "SaveFilesTask", e);
                result = null;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                // On failure no message is shown and isEdited stays set, so leaving still asks to
                // save.
                if (result != null && result.length() != 0) {
                    isEdited = false;
                    if (isExitFinish) {
                        getActivity().finish();
                    } else if (showShare) {
                        openSharePhoto(result);
                    }
                }
            } catch (Exception e) {
                // The toast appears only when finishing or opening the share screen throws, not
                // when the save itself returned no path.
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

    // Applies the lookup filter for the given position; position 0 restores the unfiltered image.
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Always overwritten by the constructor with the tapped position.
         */
        int position = 1;

        public FilterTask(int positionSelected) {
            this.position = positionSelected;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Position 0 skips GPUImage and shows the unfiltered mainBitmap again.
                if (position == 0) {
                    filteredBitmap = mainBitmap;
                } else {
                    // Position p loads the drawable named lookup(p-1) through getIdentifier; for
                    // example, position 3 uses lookup2. The effect is computed from mainBitmap, so
                    // choosing another effect replaces the previous one instead of stacking on it.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (position - 1), "drawable", getPackageName())));
                    gpuImage.setImage(mainBitmap);
                    gpuImage.setFilter(lookupFilter);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                }

            } catch (Exception e) {
                // On an exception, filteredBitmap keeps its earlier value, and that earlier image
                // is shown again.
                Logger.logException(e);
            }
            return filteredBitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showProgress(false);
            // A null result leaves the view as it was.
            if (result != null) {
                imgMainBackground.setImageBitmap(result);
            }
        }
    }

    /**
     * Receives the sticker editor's "ACTION_DASH" broadcast, as Edit_photo does, and adds the
     * saved "sticker_path" image as a sticker.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("sticker_path");
            // A missing extra or a file that cannot be decoded gives null, and then no sticker is
            // added.
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                addSticker(bitmap);
            }
        }
    };

    /**
     * Applies the app-data JSON carried in the package-scoped SPLASH_DATA extra. It stores service
     * availability and the ads switch in preferences, and may show an update dialog or a
     * no-service alert.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The filter already limits delivery to this action. The check repeats it with the
            // same package-based name.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                        String strResult = extras.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        if (strResult != null && strResult.length() > 0) {
                            Logger.log(tag, "UpdateAppData response:" + strResult);
                            Type type = new TypeToken<AppDataResponse>() {
                            }.getType();
                            AppDataResponse AppData = new Gson().fromJson(strResult, type);
                            // Status 1 or 2 marks the service available, then applies the ads
                            // switch and the update check. Status 3 marks it unavailable and shows
                            // an alert. Any other status, or a null parse result, changes nothing.
                            if (AppData != null && (AppData.status == 1 || AppData.status == 2)) {
                                AppUtils.saveBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, false);
                                // Only an adStatus of exactly 1 enables ads and starts loading an
                                // interstitial; any other value disables them.
                                if (AppData.adStatus == 1) {
                                    AppUtils.saveBoolean(getActivity(), AppConstants.PREF_ADS_ENABLED, true);
                                    loadInterstitialAd();
                                } else {
                                    AppUtils.saveBoolean(getActivity(), AppConstants.PREF_ADS_ENABLED, false);
                                }

                                if (AppData.update != null) {
                                    if (AppData.update.type == 1 || AppData.update.type == 2) {
                                        // The update dialog appears only for update type 1 or 2,
                                        // and only when the offered versionCode is higher than the
                                        // installed one. For example, 12 against 11 shows it,
                                        // while 11 against 11 does not.
                                        if (AppData.update.versionCode > AppUtils.getVersionCode(getActivity())) {
                                            dialogHelper.showUpdateDialog(getActivity(), AppData.update.type, AppData.update.message);
                                        }
                                    }
                                }
                            } else if (AppData != null && AppData.status == 3) {
                                AppUtils.saveBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, true);
                                dialogHelper.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
