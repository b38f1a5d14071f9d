/*
 * Main game activity: it loads the native "bass" library, hands itself to native code through
 * initActivity and reports ad events back as plain strings through adCallback. onCreate sets up
 * crash reporting, AppsFlyer, Apptentive, Facebook events, the GameHouse SDK and AdMob rewarded
 * and interstitial ads, so every lifecycle method that touches mRewardedVideoAd relies on onCreate
 * having run first. Native code calls trackEvent and trackPurchase, which route each event to an
 * analytics or ad service by its location string. A splash dialog shown in onCreate becomes a
 * download progress bar on the first DownloadProgress call and is removed by hideSplashScreen.
 * Views passed to addContentView are shown in a full-window PopupWindow rather than in the
 * activity layout.
 */
package com.selrorio.ss1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.apptentive.android.sdk.Apptentive;
import com.selrorio.SelrorioActivity;
import com.selrorio.SelrorioDownloaderClient;
import com.selrorio.ExpansionDownloadClient;
import com.selrorio.GamesServicesImpl;
import com.selrorio.GooglePlayGamesServices;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.gamehouse.ghsdk.GameHouseSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class SPAActivity extends SelrorioActivity implements RewardedVideoAdListener
{
    
    // Native activity calls
    
	static {
        // Runs once when the class is initialised, so the native methods below are bound before
        // onCreate calls initActivity.
        System.loadLibrary("bass");
	}
    public static native void initActivity(SPAActivity activity);
    /**
     * Receives each ad event as a string name; it is called from ad SDK callbacks and from
     * trackEvent.
     */
    public static native void adCallback(String result);
    
    // Activity overrides
    

	private static final String TAG = "SPA Activity";
    /**
     * Fixed bar maximum, so a download fraction of 0..1 maps to 0..100; for example 0.42 becomes
     * 42.
     */
    private final int mProgressMax = 100;
    private ProgressDialog mSplashProgressDialog = null;
    /**
     * Reset in onCreate and set by the first DownloadProgress call; DownloadComplete fills the bar
     * only once this is true.
     */
    private boolean mDownloadStarted = false;
    private ImageView mImageView = null;
    private AppEventsLogger mLogger = null;
    private String android_id = "";
    
    private PopupWindow mPopup = null;
    private FrameLayout mFrameLayout = null;
    private RewardedVideoAd mRewardedVideoAd = null;
    private InterstitialAd mInterstitialAd = null;
    
    // for google advertisement
    
    @Override
    public void onRewarded(RewardItem reward) {
        adCallback("onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        adCallback("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        adCallback("onRewardedVideoAdClosed");
        // Requests the next rewarded ad as soon as one closes, so a later "rew_ad" event can find
        // one loaded.
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        adCallback("onRewardedVideoAdFailedToLoad");
        mIsAdAvailable = false;
        mDidAdFailToLoad = true;
    }
    
    /**
     * Written only by the rewarded ad callbacks: loaded gives (true, false), opened gives (false,
     * false), failed gives (false, true).
     */
    private boolean mIsAdAvailable = false;
    private boolean mDidAdFailToLoad = false;

    @Override
    public void onRewardedVideoAdLoaded() {
        adCallback("onRewardedVideoAdLoaded");
        mIsAdAvailable = true;
        mDidAdFailToLoad = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        adCallback("onRewardedVideoAdOpened");
        mIsAdAvailable = false;
        mDidAdFailToLoad = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        adCallback("onRewardedVideoAdStarted");
    }
    
    /**
     * Reports the flag set by the callbacks; it does not ask the ad object whether it is loaded.
     */
    public boolean IsAdAvailable() {
        Log.d(TAG, "Ad is available: " + mIsAdAvailable);
        return mIsAdAvailable;
    }
    
    public boolean DidAdFailToLoad() {
        Log.d(TAG, "Ad is failed: " + mDidAdFailToLoad);
        return mDidAdFailToLoad;
    }

    /*
     Views added through addContentView are shown in a PopupWindow that holds a FrameLayout.
     When the GameHouse floating button is removed from the FrameLayout, the PopupWindow is
     dismissed and all remaining children of the FrameLayout are removed.
     */
    
    // We override findViewById so that we return the FrameLayout when searching on the content
    @Override
    public View findViewById(int id) {
        // Once addContentView has built the popup layout, lookups of the content id return that
        // layout instead of the activity's own content view.
        if (id == android.R.id.content && mFrameLayout != null) {
            return mFrameLayout;
        } else {
            return super.findViewById(id);
        }
    }
    
    /**
     * Logs each child with its index, the last index, its class and its id, recursing into groups;
     * for example the third of four TextView children with id 5 under prefix "" logs " | [2/3]
     * TextView 5".
     */
    public static void printViewHierarchy(ViewGroup vg, String prefix) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            String desc = prefix + " | " + "[" + i + "/" + (vg.getChildCount() - 1) + "] " + v.getClass().getSimpleName()+" "+v.getId();
            Log.v("x", desc);
            if (v instanceof ViewGroup) {
                printViewHierarchy((ViewGroup) v, desc);
            }
        }
    }
    
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        
        // Only one popup is kept; the previous one is closed before a new one is built.
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
        
        // The layout is created once and then reused by every later call.
        if (mFrameLayout == null) {
            
            mFrameLayout = new FrameLayout(this) {
                
                @Override
                public void onViewRemoved(View view) {
                    super.onViewRemoved(view);
                }
                
                @Override
                public void removeView(View view) {
                    super.removeView(view);
                    // The GameHouse button is recognised by its class name string.
                    if (view.getClass().getName().equals("com.gamehouse.ghsdk.FloatingActionButton")) {
                        // GameHouse button is gone: close the popup and clear its views
                        mPopup.dismiss();
                        // Clearing here leaves the reused layout empty for the next addContentView
                        // call.
                        removeAllViews();
                    }
                }
                
                @Override
                public void addView(View view, ViewGroup.LayoutParams params) {
                    super.addView(view, params);
                    if (view.getClass().getName().equals("com.gamehouse.ghsdk.FloatingActionButton")) {
                    }
                }
                
                @Override
                public void addView(View view) {
                    super.addView(view);
                }
                
            };
            
            mFrameLayout.setBackgroundColor(Color.BLACK);
        
        }
        
        // remove all views just in case that other view was added before
        mFrameLayout.removeAllViews();
        
        // just add the new view
        mFrameLayout.addView(view, params);

        // we need to get the size of the window
        Rect windowSize = new Rect();
        // The visible display frame gives the window area, and the popup is sized to exactly that
        // width and height.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(windowSize);
        
        // The final true makes the popup focusable.
        mPopup = new PopupWindow(mFrameLayout, windowSize.width(), windowSize.height(), true) {
            
        };
        
        // Placed at the top-left corner over the decor view.
        mPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, final Intent data )
    {
        
        // The GameHouse SDK sees each result first; when it returns true, the result is treated as
        // handled and the superclass never receives it.
        if (GameHouseSdk.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    
    private void checkUpdates() {
        
    }

	private void checkCrashes() {
        
    }

    private void showAchieveWindow() {
        
    }

    private void logAchieve(String id) {
        
    }

    @Override
	protected GamesServicesImpl CreateGamesServicesImpl()
	{
		return new GooglePlayGamesServices();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
        
        // Read before the AppsFlyer setup below, which passes it to setAndroidIdData.
        android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        
        checkUpdates();
        
		mDownloadStarted = false;
		
	    // Landscape is requested here and again in onResume.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Shown before native initialisation; it stays up until hideSplashScreen runs or the first
        // DownloadProgress call replaces it.
        createSplashProgress(true);
        
        initActivity(this);
        
        Fabric.with(this, new Crashlytics());

        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
 
        // Purchase validation results from trackPurchase arrive here and are only logged.
        AppsFlyerLib.getInstance().registerValidatorListener(this, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(TAG, "Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.d(TAG, "onValidateInAppFailure called: " + error);
            }
        });
       
        Apptentive.register(getApplication(), "YOUR_APPTENTIVE_APP_KEY");
        Apptentive.engage(this, "GameLaunched");
        
        AppEventsLogger.activateApp(this);
        mLogger = AppEventsLogger.newLogger(this);
        
        // Uses the same key that getBase64PublicKey returns to AppsFlyer purchase validation.
        GameHouseSdk.sdkInitialize(this, getBase64PublicKey());
        
        // Initialize Google AdMod
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // Reward videos
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        // The listener is attached before the first load, so load results reach this activity's
        // callbacks.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
       
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        
        mInterstitialAd = new InterstitialAd(this);
        
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Each interstitial is reloaded when it closes, so the next "int_ad" event can
                // show one.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                adCallback("onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                adCallback("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adCallback("onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                adCallback("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                adCallback("onAdLeftApplication");
            }
        
        });
        
        Log.d(TAG, "onCreate has been run.");

	}

	/**
	 * Non-cancelable dialog with an indefinite spinner; DownloadProgress dismisses it and creates
	 * a different dialog in the same field.
	 */
	private void createSplashProgress(final boolean isLandScape)
	{
		mSplashProgressDialog = new ProgressDialog(getContext());
		mSplashProgressDialog.setMessage("One moment...");
		mSplashProgressDialog.setCancelable(false);
		mSplashProgressDialog.show();
        
        Log.d(TAG, "Show loading dialog");


	}

    @Override
    public void trackEvent( final String eventName, String param_str, final String location )
    {
        // A null parameter string is treated as empty, so it is parsed as no parameters.
        if (param_str == null)
            param_str = "";
        
        Log.d(TAG, "trackEvent: " + location + "." + eventName + " -> " + param_str);
        
        // Ad display must run on the UI thread; when no rewarded ad is loaded, a new one is
        // requested and native code is told the load failed.
        if (location.equals("rew_ad")) {
            
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    } else {
                        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                        adCallback("onRewardedVideoAdFailedToLoad");
                    }
                }
            });
            // Ad events return before parameter parsing.
            return;
            
        } else if (location.equals("int_ad")) {
            
            // When no interstitial is loaded nothing is shown and no callback is sent.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
            return;
            
        } else if (location.equals("facebook")) {
            
            // Only "first5levels" is sent to Facebook, as a level-5 event; other facebook events
            // fall through to the parsing below and match neither location after it.
            if (eventName.equals("first5levels")) {
                
                Bundle params = new Bundle();
                params.putString("fb_level", "5");
                mLogger.logEvent("fb_mobile_level_achieved", 0, params);
                return; // early way out
                
            }
            
        }
        
        HashMap<String,Object> params_hm = new HashMap<String,Object>();
        // split the events where apple1=ios;banana=fruit;android=big
        if (!param_str.isEmpty())
        {
            // Pairs are separated by ';' and key from value by '='; for example
            // "#score=12;name=bob" gives score as the int 12 and name as "bob".
            String[] splitparams = param_str.split(";");
            if (splitparams.length >= 1) {
                for (String each_param: splitparams)
                {
                    String[] splitdata = each_param.split("=");
                    // A piece without '=' is skipped.
                    if (splitdata.length >= 2) {
                        // Pieces after the second are joined onto the value with no separator, so
                        // "k=a=b" gives k the value "ab".
                        if (splitdata.length > 2) {
                            // append the extra pieces to the value
                            for (int i=0; i<splitdata.length-2; i++)
                                splitdata[1] += splitdata[i+2];
                        }
                        Log.d(TAG, "Event param "+splitdata[0]+" = " + splitdata[1]);
                        if (splitdata[0].charAt(0) == '#')
                        {
                            // a '#' prefix marks an integer value
                            String realname = splitdata[0].substring(1);
                            // The '#' is removed from the key and the value is stored as an
                            // Integer instead of a String.
                            int value = Integer.parseInt(splitdata[1]);
                            Log.d(TAG, "Integer parse: "+realname+" value: "+value);
                            params_hm.put(realname, value);
                        } else {
                            params_hm.put(splitdata[0], splitdata[1]);
                        }
                    }
                }
            }
        } 

        // The parsed map is used only by the appsflyer branch; Apptentive receives just the event
        // name.
        if (location.equals("apptentive")) {
            // Send a track event to app tentive
            if (eventName.equals("show_message_center")) {
                
                Log.d(TAG, "Show apptentive message center...");
                Apptentive.showMessageCenter(this);
            } else {
                Apptentive.engage(this, eventName);
            }
        } else if (location.equals("appsflyer")) {

            // Sends the event name with the parsed parameter map.
            AppsFlyerLib.getInstance().trackEvent(getContext(), eventName, params_hm);

        }
        
    }
    
    @Override
    public void trackPurchase( final String signature, final String purchaseJson, final String cost, final String currencyCode, final String productID)
    {
        // Each purchase is reported to AppsFlyer, Facebook and Apptentive in turn.
        Log.d(TAG, "gameactivity: purchase validation check for " + productID + " (" + currencyCode + " " + cost + ")");
        
        // Apps flyer
        
        HashMap<String, String> params = new HashMap<String, String>();
        
        // AppsFlyer validates the signed purchase against the public key; its result reaches the
        // listener registered in onCreate.
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(getContext(), getBase64PublicKey(), signature, purchaseJson, cost, currencyCode, params);
        
        // Facebook
        
        mLogger.logPurchase(BigDecimal.valueOf(Float.parseFloat(cost)), Currency.getInstance(currencyCode));
        
        // Apptentive
        
        HashMap<String, String> apptentive_hm = new HashMap<String, String>();
        apptentive_hm.put("IAPName", productID);
        // The same Apptentive event is sent for every product.
        Apptentive.engage(this, "ChapterPurchased");
    }
    
    @Override
    public void DownloadProgress(float percentage)
    {
        // The fraction is converted before the superclass call; the cast truncates, so 0.999
        // becomes 99.
        final int progress = (int) (mProgressMax * percentage);
        super.DownloadProgress(percentage);

        if (mSplashProgressDialog != null) {
            // The first progress call dismisses the splash dialog and replaces it with a horizontal
            // 0..100 bar. Later calls only update the bar.
            if (!mDownloadStarted) {
                // switch the splash dialog to a horizontal progress bar
                mDownloadStarted = true;
                Log.d(TAG, "Download started");
                // On the first call the spinner dialog is swapped for a horizontal bar from 0 to
                // mProgressMax.
                mSplashProgressDialog.dismiss();
                mSplashProgressDialog = new ProgressDialog(getContext());
                mSplashProgressDialog.setIndeterminate(false);
                mSplashProgressDialog.setCancelable(false);
                mSplashProgressDialog.setProgress(0);
                mSplashProgressDialog.setMax(mProgressMax);
                mSplashProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mSplashProgressDialog.setMessage("Downloading data...");
                mSplashProgressDialog.show();
            }
            // Every call, including the first, sets the bar to the current value.
            if (mSplashProgressDialog != null)
                mSplashProgressDialog.setProgress(progress);
        }
		
    }
    
    @Override
    public void DownloadComplete()
    {
        // The bar is filled to 100 only when a download bar was created; otherwise the splash
        // spinner is left as is.
        if (mSplashProgressDialog != null && mDownloadStarted) {
            mSplashProgressDialog.setProgress(mProgressMax);
        }
        super.DownloadComplete();
    }

    @Override
    public void hideSplashScreen()
    {
        // Hide the splash screen
        Log.d(TAG, "hide splash");
        // onPostExecute runs on the UI thread, so the dialog is closed there; the background step
        // does nothing and returns an empty string.
        new hideSplashTask().execute();

    }

    private class hideSplashTask extends AsyncTask<String, Void, String>
    {
        protected void onPostExecute(String result) 
        {
            Log.d(TAG, "hide splash PE");
            if (mSplashProgressDialog != null) 
            {
                Log.d(TAG, "hiding splash...");
				// The dialog is hidden and then dismissed; the field still refers to it
				// afterwards.
				mSplashProgressDialog.hide();
				mSplashProgressDialog.dismiss();
			}
        }
        @Override
        protected String doInBackground(String... params)
        {
            return "";
        }

    }
    
    @Override
    protected void onPause() 
	{
        Log.d(TAG, "onPause");
        // Rewarded ads are paused in both onPause and onStop and resumed only in onResume.
        mRewardedVideoAd.pause(this);
        super.onPause();
	}

	@Override
	protected void onResume() 
	{
        Log.d(TAG, "onResume");
        Apptentive.engage(this, "GameRegainedFocus");
        mRewardedVideoAd.resume(this);
        // Landscape is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onResume();
	}

	@Override
	protected void onStop() 
	{
        Log.d(TAG, "onStop");
        mRewardedVideoAd.pause(this);
        super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
        // The rewarded ad object is released before the superclass is destroyed.
        mRewardedVideoAd.destroy(this);
        Log.d(TAG, "onDestroy");
        super.onDestroy();
	}
    
	@Override
	public String getBase64PublicKey() 
	{
        // The same key is used for GameHouse initialisation and AppsFlyer purchase validation.
        return BASE64_PUBLIC_KEY;
	}
   
    @Override
    protected ExpansionDownloadClient CreateExpansionDownloader()
    {
        ExpansionDownloadClient downloader = null;
        // Defaults to true; when there is no metadata bundle the lookup throws, the exception is
        // swallowed and the default stays, but a bundle that lacks the key gives false.
        boolean useExpansionPak = true;
        try 
        {
            String packageName = this.getPackageName();
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            useExpansionPak = metaData.getBoolean("useExpansionPak");
        } catch (Exception e) 
        {
        }
        if (useExpansionPak)
            downloader = new SelrorioDownloaderClient(this);
        // Null when expansion files are turned off.
        return downloader;
    }
    
    
    // Licensing
    
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    
}
