/*
 * Process-wide Application subclass that sets up shared services at start and holds one reusable
 * banner ad and one reusable toast for every activity. onCreate records the app as started, points
 * ShareUtils.storagePath at the internal files directory, stores a user-agent string in
 * preferences, initializes the Universal Image Loader and creates the toast. Activities call
 * getAdView to obtain the single AdView, which loadAd builds and whose listener keeps adLoaded in
 * step with the load result; pauseAd, resumeAd and destroyAd drive its lifecycle. Two
 * refreshGallery variants ask the media scanner to index a saved file.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.File;

public class MyApplication extends Application {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * The one banner shared across activities: loadAd builds it, getAdView hands it out, and only
     * destroyAd clears it.
     */
    public AdView adView;
    Toast toast;
    /**
     * True only between onAdLoaded and the next loadAd, load failure or destroyAd; pauseAd and
     * resumeAd act only while it is true.
     */
    public boolean adLoaded = false;

    /**
     * Initializes the image loader with a disk cache and default display options.
     */
    public void initImageLoader() {
        try {
            // The second argument lets StorageUtils prefer external storage when it is permitted,
            // falling back to the internal cache directory otherwise.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);


            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Defaults for every display call: decoded bitmaps are kept in memory and on disk,
            // EXIF rotation is applied, colour stays at full ARGB_8888, and images are scaled to
            // the exact target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();

            // The loader uses three threads and keeps only one size per image URI in memory. Weak
            // references let the garbage collector reclaim cached bitmaps, and the disk cache has
            // no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(defaultOptions).build();

            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            // On any failure the ImageLoader singleton stays uninitialized and later ImageLoader
            // calls will fail, so this log is the only trace.
            Logger.logException(e);
        }

    }

    /**
     * Show toast
     */
    public void showToast(Activity activity, final String msg) {
        // The toast is touched only on the UI thread, so this may be called from a background
        // thread as long as it is given a running activity.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The toast is normally created in onCreate; this recreates it only if that
                    // has not happened. Reusing one instance makes a new message replace the one
                    // already showing.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    // Messages longer than 40 characters get the long duration: a 41-character
                    // message shows for LENGTH_LONG and a 40-character one for LENGTH_SHORT. A
                    // null msg throws here and is only logged.
                    toast.setDuration(msg.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

    }


    /**
     * Creates the Google banner ad view and starts loading an ad.
     */
    public void loadAd(final Context context) {
        try {
            // Cleared first so that isAdLoaded, pauseAd and resumeAd ignore the new view until its
            // listener reports success.
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            // Three keywords from ShareUtils are attached to the request for targeting.
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addKeyword(ShareUtils.keyword1)
                    .addKeyword(ShareUtils.keyword2)
                    .addKeyword(ShareUtils.keyword3);
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            // Only the failure and success callbacks change state; the others just defer to the
            // base class.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        // The failed view is destroyed, but the adView field keeps pointing at it,
                        // so hasAdView stays true. The saved reload_ad_view preference records
                        // that a new ad is needed.
                        adLoaded = false;

                        // destroy ad if failed to load
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.saveBoolean(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * called for refresh gallery.
     */
    public void refreshGallery(File data) {
        try {
            // Scans just this one path; a null MIME type lets the scanner infer the type from the
            // file extension.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{data.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                        // The scanner passes a null uri when the file could not be scanned, so the
                        // content-resolver delete and the ACTION_MEDIA_MOUNTED broadcast run only
                        // for a scanned file.
                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                            getApplicationContext().getContentResolver().delete(uri, null, null);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * Get Ad from google provider.
     */
    public AdView getAdView(Context context) {
        // A view can have only one parent, so an existing banner is detached from its old
        // container before it is returned for the caller to add elsewhere.
        if (adView != null) {
            Logger.log(tag, "getAdView:!null");
            try {
                if (adView != null && adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(tag, "getAdView:null");
            // With no banner yet, a new one is built and starts loading, so the returned view may
            // not have an ad yet.
            loadAd(context);

        }
        return adView;
    }

    /**
     * Scans the file into the media store and only logs the result.
     */
    public void refreshGalleryLogged(File data) {
        try {
            // Runs the same scan as refreshGallery, but the completion callback only logs and
            // leaves the media store entry alone.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{data.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * Destroy ad from google provider and sets null.
     */
    public void destroyAd(Context context) {
        try {
            Logger.log(tag, "call:addDestory");
            // The view is detached before it is destroyed, so the old container no longer holds a
            // destroyed view.
            if (adView != null) {
                try {
                    if (adView != null && adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }


                if (adView != null) {
                    adView.destroy();
                }
            }
            // Reset even when there was no view, so the next getAdView builds a fresh banner and
            // pauseAd and resumeAd do nothing until it loads.
            adView = null;
            adLoaded = false;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Return Ad loading status.
     */
    public boolean isAdLoading() {
        // Counts as loading once an ad has loaded, or while adView.isLoading() reports true.
        if (adView != null && adLoaded) {
            Logger.log(tag, "isAdloading:true");
            return true;
        } else if (adView != null && adView.isLoading()) {
            Logger.log(tag, "isAdloading:true");
            return true;
        } else {
            Logger.log(tag, "isAdloading:false");
            return false;
        }
    }


    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * next to the onPause you need to resume your Ads
     */

    public void resumeAd() {
        // Skipped until onAdLoaded has fired for the current view.
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    /**
     * on pause activity you need to pause Ad
     */
    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Marks the start in preferences before any activity runs.
        AppUtils.setAppStarted(true, getApplicationContext());
        // The shared files-directory prefix ends with a slash, so callers can append a file name
        // directly.
        ShareUtils.storagePath = getFilesDir().getAbsolutePath() + "/";

        try {
            // Builds a suffix from versionCode and versionName; for example, code 12 and name 1.2
            // give (12;1.2). The suffix is appended to the system http.agent value and saved as
            // User_Agent.
            String agent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String newua = System.getProperty("http.agent") + agent;
            AppUtils.saveString(getApplicationContext(), "User_Agent", newua);
            // Reads the preference back so the log shows the value that was actually stored.
            Logger.log("onCreate", "http.agent:" + AppUtils.getPreference(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        // The image loader must be ready before activities display images through it.
        initImageLoader();


        // Created here so that showToast reuses one instance from the start.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }


}
