/*
 * Stand-in for SimpleCropView's CropImageView (SimpleCropView is not served here). It loads the
 * image at a Uri, shows it fitted in the view with the crop frame drawn over it, and crops the
 * largest centred rectangle of the chosen ratio (FREE: the whole image). The frame is not dragged
 * by touch.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.WHITE;
    private Bitmap sourceBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /**
     * Decodes the image at uri (content:// or file://) on a background thread. The image is then
     * shown and the callback told on the main looper: onSuccess, or onError when the Uri can't be
     * opened or decoded.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return;
                        }
                        sourceBitmap = loaded;
                        setImageBitmap(loaded);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /** The largest centred rectangle of the crop mode's ratio, or null before a load succeeded. */
    public Bitmap getCroppedBitmap() {
        if (sourceBitmap == null) {
            return null;
        }
        Rect r = cropRect(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        return Bitmap.createBitmap(sourceBitmap, r.left, r.top, r.width(), r.height());
    }

    private Rect cropRect(int w, int h) {
        int cw = w;
        int ch = h;
        if (cropMode.ratioX > 0) {
            if ((long) w * cropMode.ratioY >= (long) h * cropMode.ratioX) {
                cw = Math.max(1, Math.round((float) h * cropMode.ratioX / cropMode.ratioY));
            } else {
                ch = Math.max(1, Math.round((float) w * cropMode.ratioY / cropMode.ratioX));
            }
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }
        // The crop rectangle in view coordinates.
        Rect r = cropRect(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF frame = new RectF(r);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);

        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // SHOW_ON_TOUCH never draws the guides or handles here because touches are not handled,
        // whereas in SimpleCropView they appear while the frame is being touched.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(frame, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 7 * density;
            canvas.drawCircle(frame.left, frame.top, radius, paint);
            canvas.drawCircle(frame.right, frame.top, radius, paint);
            canvas.drawCircle(frame.left, frame.bottom, radius, paint);
            canvas.drawCircle(frame.right, frame.bottom, radius, paint);
        }
    }
}
