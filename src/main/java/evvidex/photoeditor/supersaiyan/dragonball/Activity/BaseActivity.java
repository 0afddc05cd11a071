/*
 * Gives every screen shared helpers: one progress dialog that also gates clicks, a check and
 * request for camera and storage permissions, and ad handling. The banner belongs to the
 * application object and is only attached, paused, resumed or destroyed from here. The Google
 * interstitial is held per screen and shown only after increaseClickCount has been called enough
 * times since it was last shown. loadInterstitialAd must run first, because showInterstitialAd
 * does nothing while interstitialAd is null.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.dialog.DialogHelper;

/**
 * Base of the app's screens: permissions, progress, messages, the shared banner and interstitials.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static String TAG = "PhotoEditor";

    /**
     * All three must be granted for hasPermissions to return true, and askPermissions requests
     * them together, so the answer arrives under one request code.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Interstitials are shown after this many counted clicks. */
    private static final int CLICKS_PER_AD = 3;

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected DialogHelper messageHelper = new DialogHelper();

    /**
     * Built on the first showProgress(true) and reused afterwards; whether it is showing also
     * decides isClickAllowed.
     */
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * Clicks counted since the last interstitial; reset to 0 only when one is actually shown.
     */
    private int clickCount = 0;
    private boolean externalLaunch = false;

    public Activity getActivity() {
        return this;
    }

    /**
     * The dialog is built once and can't be cancelled, so the user can't close it during a task.
     * Showing is skipped while the activity is finishing, because its window is going away. Hiding
     * does nothing when the dialog was never built or isn't visible.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
            }
            if (!isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Clicks are ignored while a task shows its progress. */
    public boolean isClickAllowed() {
        // Also true before any progress was ever shown, because the dialog is still null then.
        return progressDialog == null || !progressDialog.isShowing();
    }

    public boolean hasPermissions() {
        // Stops at the first permission that isn't granted, so granting only CAMERA still gives
        // false.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer comes back to onRequestPermissionsResult with this code, for example
     * AppConstants.PERMISSIONS.
     */
    public void askPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    /** Puts the application's shared banner into the layout with this id, when ads are on. */
    public void loadBannerAd(int layoutId) {
        // The preference defaults to true, so the banner appears unless stored server data turned
        // ads off.
        if (!AppUtils.isAdEnabled(this)) {
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(layoutId);
        AdView adView = ((MyApplication) getApplication()).getAdView(this);
        // Either may be missing: a layout without the container id, or no banner from the
        // application; in both cases nothing is added.
        if (container != null && adView != null) {
            container.addView(adView);
        }
    }

    /** Pauses the shared banner before another screen opens, or destroys it with the screen. */
    public void stopBannerAd(boolean destroy) {
        MyApplication application = (MyApplication) getApplication();
        // true is for the screen's end; false only pauses, and onResume resumes the banner later.
        if (destroy) {
            application.destroyAd(this);
        } else {
            application.pauseAd();
        }
    }

    public void loadInterstitialAd() {
        // Makes a new ad object on every call, so reloading (as onConnectionAvailable does)
        // replaces any interstitial loaded earlier.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void increaseClickCount() {
        clickCount++;
    }

    /** Shows the loaded interstitial once enough clicks were counted. */
    public void showInterstitialAd() {
        // With CLICKS_PER_AD at 3, the first call after three increaseClickCount calls shows the
        // ad and resets the count. If the ad isn't loaded yet, the count keeps growing, and the ad
        // shows on the first call after it loads.
        if (clickCount >= CLICKS_PER_AD && interstitialAd != null && interstitialAd.isLoaded()) {
            clickCount = 0;
            interstitialAd.show();
        }
    }

    /**
     * Shows the interstitial first when it is due, then starts the target screen. Because
     * startActivityForResult runs on the given activity, the result goes back to that activity.
     */
    public void startActivityWithAd(Activity activity, Intent intent, int requestCode) {
        showInterstitialAd();
        activity.startActivityForResult(intent, requestCode);
    }

    /** Loads a Facebook interstitial and shows it once loaded. */
    public void loadFacebookInterstitial() {
        // The listener shows the ad as soon as it loads. Every other callback, errors included,
        // does nothing, so a failed load simply shows no ad.
        final com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd(this, "");
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                ad.show();
            }

            @Override
            public void onError(Ad failed, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad shown) {
            }

            @Override
            public void onInterstitialDisplayed(Ad shown) {
            }

            @Override
            public void onInterstitialDismissed(Ad dismissed) {
            }
        });
        ad.loadAd();
    }

    public void loadNativeAd() {
        // Requests one native ad and asks for all of its media to be cached.
        new NativeAdsManager(this, "", 1).loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /** Marks that an outside app (camera, gallery, store, share) was opened from this screen. */
    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    /** Called when the network is back; the interstitial is loaded again. */
    public void onConnectionAvailable() {
        loadInterstitialAd();
    }

    /** Called when the editor came back without a result. */
    public void onEditCancelled() {
        // Only clears the flag that setExternalLaunch sets.
        setExternalLaunch(false);
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no keyboard to hide; the focused view's window token tells
        // the input manager which window to close it for.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void dismissPopups() {
        // The progress dialog is the only popup handled here.
        showProgress(false);
    }

    @Override
    protected void onResume() {
        // The shared banner resumes after super.onResume here and pauses before super.onPause
        // below, so it runs only while this screen is in the foreground.
        super.onResume();
        ((MyApplication) getApplication()).resumeAd();
    }

    /**
     * Mirror of onResume: the banner is paused before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        ((MyApplication) getApplication()).pauseAd();
        super.onPause();
    }
}
