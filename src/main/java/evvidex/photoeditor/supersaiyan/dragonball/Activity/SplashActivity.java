/*
 * Runs the app's home screen. onCreate loads a Facebook native ad strip and an interstitial,
 * records launch and screen details in preferences, sizes and places the button icons as
 * percentages of the screen, clears image caches about weekly, and fetches a more-apps list over
 * Volley into a horizontal RecyclerView. Clicks go through onClick to the popup menu, the
 * photo-source dialog, an ad followed by the ideas dialog, or the saved-works screen. The camera,
 * gallery, ideas and saved-works actions first check hasPermissions; otherwise they call
 * askPermissions with a request code that onRequestPermissionsResult maps back to the same action.
 * Camera (191) and gallery (292) results set imageFile, onImageReady sends its path to Edit_photo
 * (9824), and an OK result from the editor finishes this activity.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.CacheCleaner;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import evvidex.photoeditor.supersaiyan.dragonball.Idea.AppInfo;
import evvidex.photoeditor.supersaiyan.dragonball.Idea.ideaGrid;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.MoreAppAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener{

    ImageView startButton;
    ImageView whatsDpIcon;
    ImageView savedPhotoIcon;
    ImageView menuIcon;
    /**
     * The photo to edit. captureFromCamera sets it to a fresh file before the camera starts,
     * onActivityResult may replace or clear it, and onImageReady reads it.
     */
    File imageFile;
    /**
     * Set true when the editor is launched from openEditPhoto.
     */
    boolean isCropping = false;
    /**
     * Posted two seconds after a result with request code 111 arrives, and removed in onDestroy.
     * It calls onConnectionAvailable only when the network is up; otherwise it does nothing and is
     * not posted again.
     */
    Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                onConnectionAvailable();
            }
        }


    };
    ImageView letsStartIcon,ideasIcon,savePhotoIcon,moreAppIcon,rateUsIcon;
    /**
     * Filled by initImageLoader. checkDailyUpdate fetches its own local instance instead of using
     * this field.
     */
    ImageLoader imageLoader;

    /**
     * Stores "notification_open" as 1 when the launch intent carries the "notify_open" extra, and
     * as 0 when it carries other extras. With no intent or no extras at all, the stored value is
     * left as it was.
     */
    private void handleNotificationIntent() {
        if (getIntent() == null){
            return;
        }
        if (getIntent().getExtras() == null){
            return;
        }
        if (getIntent().hasExtra("notify_open")) {
            AppUtils.saveInt(getActivity(), "notification_open", 1);
        } else {
            AppUtils.saveInt(getActivity(), "notification_open", 0);
        }
    }

    /**
     * Must run after setContentView and before layoutViews, which dereferences every field set
     * here. Only the first six icons get this activity as their click listener; the more-apps and
     * rate-us icons are only looked up for positioning.
     */
    private void bindViews() {
        menuIcon = (ImageView) findViewById(R.id.imgMenu);
        menuIcon.setOnClickListener(this);

        letsStartIcon=(ImageView) findViewById(R.id.img_lets_start);
        letsStartIcon.setOnClickListener(this);

        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);



        whatsDpIcon = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpIcon.setOnClickListener(this);

        savedPhotoIcon = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoIcon.setOnClickListener(this);

        ideasIcon = (ImageView) findViewById(R.id.img_ideas);
        ideasIcon.setOnClickListener(this);

        savePhotoIcon=(ImageView) findViewById(R.id.img_save_photo);
        savePhotoIcon.setOnClickListener(this);


        moreAppIcon=(ImageView) findViewById(R.id.img_more_app);


        rateUsIcon=(ImageView) findViewById(R.id.img_rate_us);

        menuLogo =(ImageView) findViewById(R.id.menu_logo);


    }
    /**
     * Display size in pixels, filled by layoutViews and read nowhere else in this class.
     */
    int screenWidth;
    int screenHeight;
    ImageView menuLogo;

    /**
     * Each size is a percentage of the display, computed with truncating integer division. Both X
     * and Y offsets are taken from screenWidth, so vertical placement scales with the width. On a
     * 1080 x 1920 display, letsStartIcon is 108 x 134 (1920 * 7 / 100 = 134.4 truncated) and sits
     * at x = 486, y = 615.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // On a 1080 x 1920 display, menuLogo becomes 216 x 384 and is placed at (324, 324).
        RelativeLayout.LayoutParams menu_name = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menuLogo.setLayoutParams(menu_name);
        menuLogo.setX(screenWidth * 30 / 100);
        menuLogo.setY(screenWidth * 30 / 100);


        RelativeLayout.LayoutParams layoutBack = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        RelativeLayout.LayoutParams layoutParams_startIdeasButton = new RelativeLayout.LayoutParams(screenWidth * 10/ 100,screenHeight *7  / 100);
        RelativeLayout.LayoutParams layoutParams_savePhotoButton = new RelativeLayout.LayoutParams(screenWidth * 12/ 100,screenHeight *6  / 100);
        RelativeLayout.LayoutParams layoutParams_rateUsButton = new RelativeLayout.LayoutParams(screenWidth * 12/ 100,screenHeight *8  / 100);
        RelativeLayout.LayoutParams layoutParams_moreAppButton = new RelativeLayout.LayoutParams(screenWidth * 12/ 100,screenHeight *7  / 100);

        // letsStartIcon and ideasIcon share one LayoutParams object, so they always have the same
        // size; their positions are set separately below.
        letsStartIcon.setLayoutParams(layoutParams_startIdeasButton);
        ideasIcon.setLayoutParams(layoutParams_startIdeasButton);
        savePhotoIcon.setLayoutParams(layoutParams_savePhotoButton);
        moreAppIcon.setLayoutParams(layoutParams_moreAppButton);
        rateUsIcon.setLayoutParams(layoutParams_rateUsButton);

        rateUsIcon.setX(screenWidth * 28/100);
        rateUsIcon.setY(screenWidth * 107/100);
              
             savePhotoIcon.setX(screenWidth * 18/100);
             savePhotoIcon.setY(screenWidth * 78/100);




        ideasIcon.setX(screenWidth *71 /100);
        ideasIcon.setY(screenWidth *77  /100);


        letsStartIcon.setX(screenWidth * 45/100);
        letsStartIcon.setY(screenWidth * 57/100);

        moreAppIcon.setX(screenWidth * 60/100);
        moreAppIcon.setY(screenWidth * 108/100);


    }


    /**
     * Shares a plain-text message whose subject is the app name and whose body is the store link
     * for this package. The chooser lets the user pick the target app each time.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String sAux = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Opens this package's store page through a market: URI. If no app on the device handles that
     * scheme, a toast is shown instead of the exception escaping.
     */
    private void launchMarket() {

        System.out.println("launchMarket........................."+getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On failure the exception is logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Shows a full-screen dialog with a transparent background and four entries. Each entry opens
     * ideaGrid with a different "url_path" value under request code REQUEST_IDEAS. If the dialog
     * has no window, nothing is shown.
     */
    private void showIdeasDialog() {
        final Dialog dialog = new Dialog(AppUtils.getThemedContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);

            ImageView imgCloseDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout llLove = (LinearLayout) view.findViewById(R.id.ll_love);
            LinearLayout llEnglish = (LinearLayout) view.findViewById(R.id.ll_english);
            LinearLayout llHug = (LinearLayout) view.findViewById(R.id.ll_hug);
            LinearLayout llHindi = (LinearLayout) view.findViewById(R.id.ll_hindi);

            dialog.setContentView(view);
            dialog.show();

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Only this entry and the English one also start a Google interstitial. The dialog is
            // dismissed before the grid is launched. If permissions are missing, the grant leads
            // onRequestPermissionsResult back to checkIdeasPermission, which reopens this dialog
            // rather than the chosen grid.
            llLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoogleInterstitial();

                    dialog.dismiss();
                    if (hasPermissions()) {
                        try {
                            Intent Ideas_activity = new Intent(getActivity(), ideaGrid.class);
                            Ideas_activity.putExtra("url_path", "love");
                            startActivityForResult(Ideas_activity, AppConstants.REQUEST_IDEAS);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    }
                }
            });

            llEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoogleInterstitial();

                    dialog.dismiss();
                    if (hasPermissions()) {
                        try {
                            Intent Ideas_activity = new Intent(getActivity(), ideaGrid.class);
                            Ideas_activity.putExtra("url_path", "English");
                            startActivityForResult(Ideas_activity, AppConstants.REQUEST_IDEAS);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    }
                }
            });

            // Same flow as the entries above, but without an interstitial.
            llHug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (hasPermissions()) {
                        try {
                            Intent Ideas_activity = new Intent(getActivity(), ideaGrid.class);
                            Ideas_activity.putExtra("url_path", "hug");
                            startActivityForResult(Ideas_activity, AppConstants.REQUEST_IDEAS);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    }
                }
            });

            llHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (hasPermissions()) {
                        try {
                            Intent Ideas_activity = new Intent(getActivity(), ideaGrid.class);
                            Ideas_activity.putExtra("url_path", "Hindi");
                            startActivityForResult(Ideas_activity, AppConstants.REQUEST_IDEAS);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    }
                }
            });
        }
    }





    /**
     * Replaced on each ideas click and destroyed in onDestroy. loadFacebookInterstitial and the
     * ideas click share this one reference.
     */
    public InterstitialAd facebookInterstitialAd;      //Facebook-Ad
    /**
     * Filled by loadNativeAd. Its listener builds adView from it once the ads arrive.
     */
    private NativeAdsManager nativeAd;      //Facebook-Ad
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;  //Google-Ad
    private NativeAdScrollView adView;             //Facebook-Ad
    private RecyclerView recyclerView;
    /**
     * Set to this in onCreate before loadNativeAd and fetchMoreApps run, because both pass it as a
     * Context.
     */
    private Activity activity;
    /**
     * Filled by fetchMoreApps and indexed by the adapter's click positions in showMoreAppsList.
     */
    private ArrayList<AppInfo> moreAppsList;

    /**
     * The label above the more-apps list. onCreate shows it when online and hides it when offline.
     */
    private TextView advertisingText;


    /**
     * Replaces moreAppsList on each call. The response must hold an array under "FontView". If that
     * key is missing, jsonArray is null, the loop throws, the exception is only printed, and no
     * list is shown.
     */
    private void fetchMoreApps() {
        // The URL is read from preferences with a built-in fallback. The POST carries no body.
        // Volley delivers the callbacks on the main thread, so views can be touched inside them.
        moreAppsList = new ArrayList<>();
        String url = AppUtils.getPreference(activity, AppConstants.PREF_MORE_APPS_URL, "https://apps-list.example/moreapps/list.php");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject class_list = new JSONObject(response);
                            JSONArray jsonArray = class_list.optJSONArray("FontView");
                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // optString returns an empty string for a missing key, so an entry
                                // that lacks a field still produces an AppInfo.
                                moreAppsList.add(new AppInfo(jsonObject.optString("name"), jsonObject.optString("logo"),
                                        jsonObject.optString("package"), jsonObject.optString("image")));
                            }
                            showMoreAppsList();

                        } catch (Exception exception) {
                            System.out.println("response --> " + exception.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only printed. The list stays empty while
                        // advertisingText, already made visible by onCreate, stays shown.
                        System.out.println("response --> " + error.getMessage());
                    }
                }
        ) {
        };

        // Sets a 60-second first timeout with one retry. With a backoff multiplier of 1.0, Volley
        // grows the timeout by itself, so the retry waits 120 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // Creates a new request queue on every call instead of reusing a shared one.
        Volley.newRequestQueue(activity).add(postRequest);

    }

    /**
     * Builds a new adapter over moreAppsList on each call, replacing any adapter set earlier.
     */
    private void showMoreAppsList() {
        advertisingText.setVisibility(View.VISIBLE);
        MoreAppAdapter moreAppAdapter = new MoreAppAdapter(activity, moreAppsList);
        recyclerView.setAdapter(moreAppAdapter);
        moreAppAdapter.setOnItemClickListener(new MoreAppAdapter.OnMoreAppClickListener() {
            @Override
            public void onItemClick(View view, int poss) {
                // The position indexes moreAppsList, the same list the adapter was built from. The URL
                // is the store page for that entry's package.
                String url = "https://play.google.com/store/apps/details?id=" + moreAppsList.get(poss).getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });
    }
    /**
     * The menu is always anchored to menuIcon; the view argument is not used. Every branch returns
     * true, so any item click, including unknown ids, counts as handled.
     */
    private void showPopupMenu(View view) {

        PopupMenu popupMenu  = new PopupMenu(this,menuIcon);

        popupMenu.getMenuInflater().inflate(R.menu.menu_more,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        return true;

                    case R.id.m_rate:
                        launchMarket();
                        return true;

                    case R.id.m_more:

                        try {
                            // The external-launch flag is set before leaving the app, and
                            // onActivityResult or onBackPressed sets it back to false.
                            setExternalLaunch(true);
                            ShareUtils.openMoreApps(getActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        return true;

                    default:
                        return true;
                }

            }
        });
        popupMenu.show();


    }



    /**
     * A null or empty path shows a message and launches nothing. Otherwise it starts Edit_photo
     * under request code 9824, and onActivityResult finishes this activity when that returns OK.
     */
    private void openEditPhoto(String selectedImagePath) {
        if (selectedImagePath == null || selectedImagePath.length() == 0) {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }

        Logger.log(TAG, "cropp_path::" + selectedImagePath);
        isCropping = true;
        Intent editIntent = new Intent(getActivity(), Edit_photo.class);
        editIntent.putExtra("image_uri", selectedImagePath);
        startActivityForResult(editIntent, 9824);
    }

    /**
     * When permissions are already held, this opens the ideas dialog directly. Otherwise it
     * requests them under REQUEST_IDEAS, and a grant calls this method again.
     */
    public void checkIdeasPermission() {
        if (hasPermissions()) {
            try {
                showIdeasDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            askPermissions(AppConstants.REQUEST_IDEAS);
        }
    }


    /**
     * Builds a new Google interstitial on every call, replacing the previous reference, and shows
     * it as soon as it loads.
     */
    public void loadGoogleInterstitial() {
        googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitialAd.setAdUnitId("ca-app-pub-");
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitialAd.loadAd(adRequest);
        googleInterstitialAd.setAdListener(new AdListener() {
                                   @Override
                                   public void onAdLoaded() {
                                       super.onAdLoaded();
                                       googleInterstitialAd.show();
                                   }
                               }
        );
    }

    public void captureFromCamera() {
        try {
            this.setExternalLaunch(true);
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The camera writes the full image to the MediaStore.EXTRA_OUTPUT URI. The request
            // code 191 is matched in onActivityResult.
            cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            this.imageFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(TAG, "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", this.imageFile));
            }
            else {
                Logger.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.imageFile));
            }
            this.startActivityForResult(cameraIntent, 191);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for a single image. The chosen item returns
     * under request code 292.
     */
    public void pickFromGallery() {
        try {
            this.setExternalLaunch(true);
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.startActivityForResult(intent, 292);
        }
        catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Request code REQUEST_CAMERA brings a later grant back to this method through
     * onRequestPermissionsResult.
     */
    public void checkCameraAndCapture() {
        if (hasPermissions()) {
            try {
                captureFromCamera();
            } catch (Exception e) {
                Logger.logException(e);

            }

        } else {
            askPermissions(AppConstants.REQUEST_CAMERA);

        }
    }

    /**
     * Request code REQUEST_GALLERY brings a later grant back here. The same round trip applies to
     * openMyWorks with REQUEST_MY_WORKS.
     */
    public void openGallery() {
        if (hasPermissions()) {
            try {
                pickFromGallery();
            } catch (Exception e) {
                Logger.logException(e);


            }

        } else {
            askPermissions(AppConstants.REQUEST_GALLERY);
        }
    }

    public void openMyWorks() {
        if (hasPermissions()) {
            try {
                Intent mWork = new Intent(getActivity(), MyWorksActivity.class);
                startActivityForResult(mWork, AppConstants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            askPermissions(AppConstants.REQUEST_MY_WORKS);
        }
    }

    /**
     * The file must still exist on disk. A stale or deleted path shows the same message as an
     * empty one and does not open the editor.
     */
    public void onImageReady() {
        if (imageFile != null && imageFile.exists()) {
            String file_path = imageFile.getAbsolutePath();
            Logger.log(TAG, "file_path::" + file_path);
            openEditPhoto(file_path);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }
    /**
     * Asks for up to 5 native ads. Once they load, the native_ad container is emptied and one
     * scroll view of 120-height ads is added, so a repeated load replaces the old strip instead of
     * stacking. On an error the container is left unchanged.
     */
    public void loadNativeAd() {
        this.nativeAd = new NativeAdsManager(this.activity, "", 5);
        this.nativeAd.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                SplashActivity.this.adView = new NativeAdScrollView(SplashActivity.this.activity, SplashActivity.this.nativeAd, NativeAdView.Type.HEIGHT_120);
                final LinearLayout nativeAdContainer = (LinearLayout) SplashActivity.this.findViewById(R.id.native_ad);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(SplashActivity.this.adView);

            }

            @Override
            public void onAdError(final AdError adError) {
            }
        });
        this.nativeAd.loadAds(NativeAd.MediaCacheFlag.ALL);
    }


    /**
     * A full-screen chooser between camera and gallery. Both options dismiss the dialog first. The
     * camera option checks that the device has a camera before it checks permissions.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getThemedContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getActivity()));

            ImageView imgCloseDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout llSelectFromCamera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout llSelectFromGallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);

            TextView tvCamera = (TextView) view.findViewById(R.id.tvcamera);
            tvCamera.setTypeface(AppUtils.getTextTypeface(getActivity()));
            TextView tvGallery = (TextView) view.findViewById(R.id.tvgallery);
            tvGallery.setTypeface(AppUtils.getTextTypeface(getActivity()));

            dialog.setContentView(view);
            dialog.show();

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            llSelectFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    openGallery();
                }
            });

            llSelectFromCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getActivity())) {
                        messageHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                    } else {
                        checkCameraAndCapture();
                    }
                }
            });
        }
    }

    /**
     * Dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before daysBetween compares them.
     */
    public void checkDailyUpdate() {
        String old_update_day = AppUtils.getPreference(this.getApplicationContext(), "last_user_update", "01-01-2016");
        String todays_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int _daysBetween = AppUtils.daysBetween(AppUtils.convertDateFormat(old_update_day, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(todays_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(TAG, "last_update:" + old_update_day);
        Logger.log(TAG, "current_update:" + todays_update);
        Logger.log(TAG, "day_different:" + _daysBetween);
        // Clearing needs a gap of more than 7 days, so 8 or more. The stored date is rewritten
        // only after a clear, so the gap counts from the last clear, not from the last launch.
        if (_daysBetween > 7) {
            try {

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiscCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                    AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the external-launch flag before any request code is handled, including codes that
        // match none of the branches below.
        this.setExternalLaunch(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {

                    // A finished edit closes the home screen. Any other result, including cancel,
                    // goes to onEditCancelled.
                    getActivity().finish();

                } else {
                    onEditCancelled();
                }
            } else if (requestCode == 111) {
                // Removing any pending check before posting keeps repeated results from stacking
                // several checks.
                handler.removeCallbacks(connectionCheckRunnable);
                handler.postDelayed(connectionCheckRunnable, 2000L);
            } else if (requestCode == 191) {
                // A cancelled or failed capture does nothing: no message
                // is shown and the editor is not opened.
                if (resultCode == Activity.RESULT_OK) {
                    // imageFile is the path the camera was asked to write. Only when that file is
                    // missing and the camera handed back a URI is the path resolved from the URI
                    // instead.
                    if ((this.imageFile == null || !this.imageFile.exists()) && data != null && data.getData() != null) {
                        final Uri fileUri = data.getData();
                        Logger.log(SplashActivity.TAG, "fileUri Temp : " + fileUri.getPath());
                        final String filePath = FileUtils.getPath(this.getActivity(), fileUri);
                        if (filePath != null && filePath.length() != 0) {
                            this.imageFile = new File(filePath);
                            Logger.log(SplashActivity.TAG, "fileUri : " + this.imageFile.getAbsolutePath());
                        }
                    }
                    this.onImageReady();
                }
            } else if (requestCode == 292 && resultCode == Activity.RESULT_OK) {
                // An earlier camera path must not stand in for a pick that resolves to no file.
                this.imageFile = null;
                // A cancelled pick (result not OK) skips this branch entirely and leaves imageFile
                // as it was. An OK pick whose URI resolves to no path reaches onImageReady with
                // null and shows the missing-picture message.
                if (data != null && data.getData() != null) {
                    final Uri fileUri = data.getData();
                    Logger.log(SplashActivity.TAG, "tmp_fileUri : " + fileUri.getPath());
                    final String filePath = FileUtils.getPath(this.getActivity(), fileUri);
                    if (filePath != null && filePath.length() != 0) {
                        Logger.log(SplashActivity.TAG, "selectedImagePath : " + filePath);
                        this.imageFile = new File(filePath);
                        Logger.log(SplashActivity.TAG, "fileUri : " + this.imageFile.getAbsolutePath());
                    }
                }
                this.onImageReady();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
    /**
     * Both timer branches behave the same way: with a network connection, ExitMoreApp opens and
     * this activity finishes; without one, the default back handling runs. The only difference is
     * that an inactive timer is started for 3000 ms first.
     */
    @Override
    public void onBackPressed() {

        setExternalLaunch(false);
        if (ExitTimer.isActive()) {
            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);




            } else {

                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);



            }
        } else {
            ExitTimer.start(3000L);


            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);



            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);


            }
        }

    }

    @Override
    public void onClick(View v) {


        try {
            // Runs on every click before dispatch, including clicks on advertisingText. Its id
            // matches no case below, so such a click does only this common step.
            AppUtils.saveInt(getActivity(), "Common_Counter", 0);
            AppUtils.handleCommonClick(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }

        switch (v.getId()) {
            case R.id.imgMenu:
                showPopupMenu(v);
                break;
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();

                break;
            case R.id.imgWhatsDp:
            case R.id.img_ideas:


                // Each click builds a new interstitial in place of the one from onCreate or the
                // last click, which is destroyed first; onDestroy destroys the one held last.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                }
                // The dialog is not opened here. The ad's callbacks open it later.
                facebookInterstitialAd = new InterstitialAd(this, "");
                facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The ideas dialog opens from onError as well as from onInterstitialDismissed,
                        // so a failed ad load still reaches it. If neither fires, the dialog never opens.
                        checkIdeasPermission();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }


                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                               // Closing a shown ad leads to the ideas dialog, or to a permission
                               // request first.
                               checkIdeasPermission();
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }
                });
                facebookInterstitialAd.loadAd();



                break;
            // Both the saved-photo and save-photo icons open the saved-works screen.
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:

                openMyWorks();
                break;
        }
    }

    /**
     * This action and the two below need a network connection and show a toast without one. Each
     * sets the external-launch flag before handing off to ShareUtils.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                messageHelper.showToast(getActivity(), getString(R.string.connection_not_available));
                return;
            }

            setExternalLaunch(true);
            ShareUtils.openMoreApps(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                messageHelper.showToast(getActivity(), getString(R.string.connection_not_available));
                return;
            }

            // Sets the stored open count to -1 before the rating flow opens.
            AppUtils.saveInt(getActivity(), "app_open_count", -1);
            setExternalLaunch(true);
            ShareUtils.rateApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickShareApp(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                messageHelper.showToast(getActivity(), getString(R.string.connection_not_available));
                return;
            }

            setExternalLaunch(true);
            ShareUtils.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spalsh);

        // Must come before loadNativeAd and fetchMoreApps, which read the activity field.
        activity=this;
        loadNativeAd();
        loadFacebookInterstitial();
        handleNotificationIntent();

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Produces a string of the form " (1080 X 1920 Dpi-480)".
            String screenResolution = " (" + metrics.widthPixels + " X " + metrics.heightPixels + " Dpi-" + metrics.densityDpi + ")";
            AppUtils.saveString(getActivity(), "screen_information", screenResolution);

            // Written only when no value exists yet, so it keeps the first launch's date.
            if (AppUtils.getPreference(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.saveString(this.getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
		
        initImageLoader();
        // bindViews must run before layoutViews, and both must run after setContentView.
        bindViews();
        layoutViews();
		
        if (hasPermissions()) {
            AppUtils.updatePermissionFlag(getActivity(), false);
        }
        checkDailyUpdate();


        AppUtils.saveBoolean(getActivity(), "show_progress", true);
        AppUtils.saveInt(getActivity(), "direct_position", 5);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);

        // A horizontal LinearLayoutManager turns the more-apps RecyclerView into a single
        // scrolling row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // When offline, the list is not requested and its label is hidden. Nothing in onCreate
        // retries the request later.
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroy() {
        try {
            CacheCleaner.clearCache(getActivity());
            // Removing the pending connection check keeps it from running after the activity is
            // gone.
            handler.removeCallbacks(connectionCheckRunnable);
        } catch (Exception exception) {
            Logger.logException(exception);
        }

        if (facebookInterstitialAd != null){
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasPermissions()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasPermissions()) {
                openGallery();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasPermissions()) {
                checkCameraAndCapture();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasPermissions()) {
                checkIdeasPermission();
            }
        }
    }

    @Override
    public void loadFacebookInterstitial() {
        facebookInterstitialAd = new InterstitialAd(this, "");
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                facebookInterstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });
        facebookInterstitialAd.loadAd();

    }
}
