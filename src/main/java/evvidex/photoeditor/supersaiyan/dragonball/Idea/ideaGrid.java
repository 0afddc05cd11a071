/*
 * Shows a paged grid of six remote images for one category named by the launching intent, and
 * opens a single image in IdeaWall when a cell is tapped. onCreate turns the category into a URL
 * prefix and a highest image number, wires the views, and loads the first page. The next and
 * previous frames shift the six shared position fields by six, wrapping at either end, and then
 * call loadImages. loadImages builds each URL from urlBase plus a position, fetches it with Glide,
 * and hides that cell's progress bar when the request ends. Interstitial ads are requested at
 * startup and on every fourth page load, and the current ad is destroyed when it is replaced or
 * when the activity is destroyed.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.BaseActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;

/**
 * Serves as the click listener for all eight frames, so onClick tells them apart by view id.
 */
public class ideaGrid extends BaseActivity implements View.OnClickListener {
    /**
     * Category URL prefix that stops just before the image number. loadImages appends the number
     * and ").jpg", and onClick passes this same partial string to IdeaWall.
     */
    String urlBase;

    /**
     * mainProgress is only hidden, at the end of onCreate. Each of loadingBar1 to loadingBar6
     * covers one cell: loadImages shows it and that cell's request listener hides it.
     */
    ProgressBar mainProgress,loadingBar1,loadingBar2,loadingBar3,loadingBar4,loadingBar5,loadingBar6;
    /**
     * Image numbers shown in cells 1 to 6. They start at 1..6 and only ever move by step or reset
     * to 1..6 or to maxPosition-5..maxPosition. Because every maxPosition value set here is a
     * multiple of 6, they always hold six consecutive numbers n..n+5, where n is one more than a
     * multiple of 6.
     */
    int position1, position2, position3, position4, position5, position6;
    FrameLayout imageFrame1, nextFrame, previousFrame, imageFrame2, imageFrame3, imageFrame4, imageFrame5, imageFrame6;
    ImageView image1, image2, image3, image4, image5, image6;
    private TextView noMediaText;
    /**
     * Highest image number for the category. "English" and "hug" set 144, "Hindi" sets 60 and
     * "love" sets 90. Any other key keeps this default of 90.
     */
    int maxPosition = 90;
    /**
     * step is both the page size and the amount each position moves per next or previous press.
     * clickCount counts loadImages calls, including the first page load from onCreate.
     */
    int step = 6, clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        // The category key must arrive as the "url_path" string extra. Without it, finish is
        // called.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("url_path")) {
            urlBase = getIntent().getExtras().getString("url_path");

            // Keys are compared case-sensitively with equals, so "english" falls through and keeps
            // the default of 90.
            if (urlBase.equals("English")) {
                maxPosition = 144;
            } else if (urlBase.equals("Hindi")) {
                maxPosition = 60;
            } else if (urlBase.equals("hug")) {
                maxPosition = 144;
            } else if(urlBase.equals("love")){
                maxPosition = 90;
            }
            // The value returned by AppUtils.getPreference is placed before the key. For example,
            // key "love" and image 7 give that value + "love/1%20(7).jpg", where %20 is a
            // percent-encoded space.
            urlBase = AppUtils.getPreference(this, AppConstants.PREF_IDEA_URL, "http://content.example/idea/") + urlBase + "/1%20(";
        } else {
            finish();
        }



        // The first page always shows images 1 to 6.
        position1 = 1;
        position2 = 2;
        position3 = 3;
        position4 = 4;
        position5 = 5;
        position6 = 6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);

        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        imageFrame1 = (FrameLayout) findViewById(R.id.frmImage01);
        imageFrame2 = (FrameLayout) findViewById(R.id.frmImage02);
        imageFrame3 = (FrameLayout) findViewById(R.id.frmImage03);
        imageFrame4 = (FrameLayout) findViewById(R.id.frmImage04);
        imageFrame5 = (FrameLayout) findViewById(R.id.frmImage05);
        imageFrame6 = (FrameLayout) findViewById(R.id.frmImage06);

        mainProgress = (ProgressBar) findViewById(R.id.progressBar00);
        loadingBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        loadingBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        loadingBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        loadingBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        loadingBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        loadingBar6 = (ProgressBar) findViewById(R.id.progressBar06);

        image1 = (ImageView) findViewById(R.id.image01);
        image2 = (ImageView) findViewById(R.id.image02);
        image3 = (ImageView) findViewById(R.id.image03);
        image4 = (ImageView) findViewById(R.id.image04);
        image5 = (ImageView) findViewById(R.id.image05);
        image6 = (ImageView) findViewById(R.id.image06);

        // All eight frames share this activity as their listener.
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);
        imageFrame1.setOnClickListener(this);
        imageFrame2.setOnClickListener(this);
        imageFrame3.setOnClickListener(this);
        imageFrame4.setOnClickListener(this);
        imageFrame5.setOnClickListener(this);
        imageFrame6.setOnClickListener(this);

        // Without a network, no images are requested and an alert is shown instead. A later next
        // or previous press still calls loadImages without checking the network.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadImages(position1, position2, position3, position4, position5, position6);
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // mainProgress is hidden as soon as the loads have been started, not when they finish. The
        // per-cell bars track when each load completes.
        mainProgress.setVisibility(View.GONE);

        // The banner and an interstitial are requested only when a network is present. This
        // request is separate from the clickCount rule in loadImages, so opening the screen
        // requests an interstitial here while clickCount is 1.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    /**
     * The parameters share the field names, and every caller passes the fields, so they always
     * carry the current page. clickCount reaches 4, 8, 12 and so on on the loads that request an
     * ad.
     */
    private void loadImages(int position1, int position2, int position3, int position4, int position5, int position6) {
        clickCount++;
        // every fourth page load also shows an interstitial ad
        if(clickCount%4==0){
            loadInterstitialAd();
        }
        // All bars are shown before any request starts. A request that completes at once from
        // memory therefore still ends with its bar hidden, not shown again afterwards.
        loadingBar1.setVisibility(View.VISIBLE);
        loadingBar2.setVisibility(View.VISIBLE);
        loadingBar3.setVisibility(View.VISIBLE);
        loadingBar4.setVisibility(View.VISIBLE);
        loadingBar5.setVisibility(View.VISIBLE);
        loadingBar6.setVisibility(View.VISIBLE);
        // Glide is given the application context, so the request follows the application's
        // lifecycle rather than this activity's.
        Glide.with(getApplicationContext()).load(urlBase + position1 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar1.setVisibility(View.GONE);
                // Returning false from both callbacks leaves Glide to set the image, or to run its
                // own error handling, on the target. The listener only hides the bar.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar1.setVisibility(View.GONE);
                return false;
            }
        }).into(image1);
        Glide.with(getApplicationContext()).load(urlBase + position2 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar2.setVisibility(View.GONE);
                return false;
            }
        }).into(image2);
        Glide.with(getApplicationContext()).load(urlBase + position3 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar3.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar3.setVisibility(View.GONE);
                return false;
            }
        }).into(image3);
        Glide.with(getApplicationContext()).load(urlBase + position4 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar4.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar4.setVisibility(View.GONE);
                return false;
            }
        }).into(image4);
        Glide.with(getApplicationContext()).load(urlBase + position5 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar5.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar5.setVisibility(View.GONE);
                return false;
            }
        }).into(image5);
        Glide.with(getApplicationContext()).load(urlBase + position6 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar6.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar6.setVisibility(View.GONE);
                return false;
            }
        }).into(image6);

    }

    /**
     * After the default back handling, Glide's in-memory cache is cleared and finish is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    /**
     * Each image cell opens IdeaWall with its own position. The two arrow frames move the page and
     * reload it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frmImage01:
                Intent intent1 = new Intent(getBaseContext(), IdeaWall.class);
                intent1.putExtra("imgposition", position1);
                // "imgurl_name" carries the prefix without the number or the ".jpg" suffix. It is
                // paired with "imgposition", which supplies the number.
                intent1.putExtra("imgurl_name", urlBase);
                startActivity(intent1);
                break;
            case R.id.frmImage02:
                Intent intent2 = new Intent(getBaseContext(), IdeaWall.class);
                intent2.putExtra("imgposition", position2);
                intent2.putExtra("imgurl_name", urlBase);
                startActivity(intent2);
                break;
            case R.id.frmImage03:
                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", position3);
                intent3.putExtra("imgurl_name", urlBase);
                startActivity(intent3);
                break;
            case R.id.frmImage04:
                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", position4);
                intent4.putExtra("imgurl_name", urlBase);
                startActivity(intent4);
                break;
            case R.id.frmImage05:
                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", position5);
                intent5.putExtra("imgurl_name", urlBase);
                startActivity(intent5);
                break;
            case R.id.frmImage06:
                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", position6);
                intent6.putExtra("imgurl_name", urlBase);
                startActivity(intent6);
                break;
            // Pressing previous on page 7..12 gives 7-6 = 1, which is not below 1, so the page
            // moves to 1..6. Only on page 1..6 does 1-6 = -5 trigger the wrap.
            case R.id.frm_previous:
                Logger.log(TAG, "im1ooo-->" + position1);
                // From the first page, previous jumps to the last page and loads it. With
                // maxPosition 60 the slots become 55 through 60.
                if (position1 - step < 1) {
                    position1 = maxPosition - 5;
                    position2 = maxPosition - 4;
                    position3 = maxPosition - 3;
                    position4 = maxPosition - 2;
                    position5 = maxPosition - 1;
                    position6 = maxPosition;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    Logger.log(TAG, "im1IN-->" + position1);
                } else {
                    // Any later page moves back one page and loads it.
                    position1 = position1 - step;
                    position2 = position2 - step;
                    position3 = position3 - step;
                    position4 = position4 - step;
                    position5 = position5 - step;
                    position6 = position6 - step;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    Logger.log(TAG, "im1OUT-->" + position1);
                }
                break;
            case R.id.frm_next:
                // Paging forward continues while the last slot is below maxPosition. With
                // maxPosition 144 the pages run 1..6, 7..12, up to 139..144, and the next press
                // from there goes back to the first page.
                if (position6 >= maxPosition) {
                    // The slots return to 1..6 and that page is loaded.
                    position1 = 1;
                    position2 = 2;
                    position3 = 3;
                    position4 = 4;
                    position5 = 5;
                    position6 = 6;
                    loadImages(position1, position2, position3, position4, position5, position6);
                } else {
                    // For example, from 133..138 with maxPosition 144, 138 is below 144, so the
                    // page becomes 139..144.
                    position1 = position1 + step;
                    position2 = position2 + step;
                    position3 = position3 + step;
                    position4 = position4 + step;
                    position5 = position5 + step;
                    position6 = position6 + step;
                    loadImages(position1, position2, position3, position4, position5, position6);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public field that holds the current interstitial. Each loadInterstitialAd call replaces it,
     * and onDestroy destroys it.
     */
    public InterstitialAd interstitialAd;
    @Override
    public void loadInterstitialAd() {
        // Each call creates a new ad object in place of the previous one, which is destroyed
        // first. The listener below shows the ad through this field.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(ideaGrid.this, "");
        // The listener reacts only to onAdLoaded, by showing the ad at once. Load errors, clicks,
        // impressions, display and dismissal are all ignored, so a failed load just leaves no ad
        // on screen.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // The listener is set before loadAd, so the result, which arrives later through
        // onAdLoaded, reaches it.
        interstitialAd.loadAd();
    }

    /**
     * Releases the last interstitial created by loadInterstitialAd. Earlier ones were already
     * destroyed when they were replaced.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
