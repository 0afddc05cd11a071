/*
 * Screen that shows a finished image and lets the user share it. onCreate reads the image location
 * from the image_uri extra, displays it with Glide, wires the back and home buttons, and attaches
 * one click handler per share icon. Each handler passes the image and the app name to ShareUtils
 * together with a fixed target package. A direct-share icon is hidden when its package is not
 * installed, which is checked once at creation, and a chooser button covers any other target.
 * Banner ads are requested at creation, and the banner built here is destroyed in onDestroy.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;

public class SharePhoto extends BaseActivity
{
    /**
     * String form of the image location from the launching intent, read by Glide and by every
     * share handler.
     */
    private String imageUri;
    ImageView shareImage, backButton, homeButton;
    /**
     * Banner created by loadBannerAd and kept so onDestroy can release it.
     */
    AdView mAdView;

    public void loadBannerAd() {

        // The view is added to banner_container before the request, and the listener is set before
        // loadAd so no callback is missed.
        mAdView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(mAdView);

        // Each ad event only shows a long toast; none of them changes the screen or retries the
        // load.
        AdListener bannerAdListener = new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(getActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(getActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        };

        mAdView.setAdListener(bannerAdListener);

        mAdView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // The image must arrive as a string extra named image_uri; an intent without it finishes
        // the activity.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri"))
        {
            finish();
        }
        else
        {
            imageUri = getIntent().getExtras().getString("image_uri");
        }
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });
        homeButton = (ImageView)findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the splash screen
                // becomes the only activity and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = (ImageView)findViewById(R.id.img_share);
        // Glide loads the image off the main thread and binds the result to the view.
        Glide.with(getActivity()).load(imageUri).into(shareImage);

        // The inherited overload gets the adLayout container id only when a network is reported;
        // the banner below is requested either way.
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            loadBannerAd(R.id.adLayout);
        }

        loadBannerAd();

        final ImageView facebookIcon = (ImageView)findViewById(R.id.share_facebook);
        // The direct-share handlers differ only in the target package passed to
        // ShareUtils.shareImage. Any exception is logged and the tap does nothing more.
        facebookIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                    return;
                }


            }
        });
        final ImageView whatsAppIcon = (ImageView)findViewById(R.id.share_whatup);
        whatsAppIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                    return;
                }


            }
        });
        final ImageView instagramIcon = ((ImageView)findViewById(R.id.share_instagram));
        instagramIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                    return;
                }

            }
        });

        final ImageView gplusIcon = (ImageView)findViewById(R.id.share_gplus);
        gplusIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                    return;
                }


            }
        });
        final ImageView twitterIcon = (ImageView)findViewById(R.id.share_twitter);
        twitterIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                    return;
                }

            }
        });
        final ImageView other = (ImageView)findViewById(R.id.share_other);
        // Unlike the direct buttons, this handler sets the inherited external-launch flag and
        // opens a chooser over every app able to receive the image.
        other.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                setExternalLaunch(true);
                ShareUtils.shareImageChooser(getActivity(), imageUri, getString(R.string.app_name));
            }
        });
        // Icons for missing apps become GONE rather than INVISIBLE, so the row collapses. The
        // check runs only here, so an app installed later shows up only after the screen is
        // recreated.
        if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana"))
        {
            facebookIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            facebookIcon.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp"))
        {
            whatsAppIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            whatsAppIcon.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android"))
        {
            instagramIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            instagramIcon.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivity(), "com.google.android.apps.plus"))
        {
            gplusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            gplusIcon.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivity(), "com.twitter.android"))
        {
            twitterIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            twitterIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the banner built by loadBannerAd before the activity itself is torn down.
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
