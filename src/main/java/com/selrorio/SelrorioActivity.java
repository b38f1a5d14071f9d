/*
 * Wires the game's native side to its Android services. onCreate builds the Facebook manager and
 * the game services before dispatching onCreate through the shared LifeCycle. onPostCreate runs
 * the expansion check, which ends in DownloadComplete or in a closing dialog. The other lifecycle
 * methods call super, then the downloader where it takes part, then the LifeCycle clients.
 * Subclasses supply the game services back end, the downloader (or null), a public key string and
 * the tracking hooks.
 */
package com.selrorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of the game activity. It creates the Facebook manager and the game services, forwards the
 * lifecycle to them, runs the expansion-data check and tells the native game when its data is ready.
 */
public abstract class SelrorioActivity extends Activity {

    private static final String TAG = "SelrorioActivity";

    private final LifeCycle mLifeCycle = new LifeCycle();
    private FacebookManager mFacebookManager = null;
    private GamesServices mGamesServices = null;
    private ExpansionDownloadClient mDownloader = null;

    // Implemented in native code: the game's data is ready to be loaded.
    public native void onDataReady();

    public abstract String getBase64PublicKey();
    public abstract void trackEvent(String eventName, String param_str, String location);
    public abstract void trackPurchase(String signature, String purchaseJson, String cost, String currencyCode, String productID);
    public abstract void hideSplashScreen();

    protected abstract GamesServicesImpl CreateGamesServicesImpl();
    protected abstract ExpansionDownloadClient CreateExpansionDownloader();

    public LifeCycle GetLifeCycle() { return mLifeCycle; }

    public Context getContext() { return this; }

    public FacebookManager getFacebookManager() { return mFacebookManager; }

    public GamesServices getGamesServices() { return mGamesServices; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both register themselves as lifecycle clients.
        mFacebookManager = new FacebookManager(this);
        mGamesServices = new GamesServices(CreateGamesServicesImpl());
        // init hands this activity to the back end. It runs before the onCreate dispatch on the
        // next line, so clients registered during construction and init also receive onCreate.
        mGamesServices.init(this);
        mLifeCycle.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so its splash dialog is up before the check reports.
        mDownloader = CreateExpansionDownloader();
        // A null downloader means no expansion data is needed, so the native game is told at once
        // that its data is ready.
        if (mDownloader == null) {
            DownloadComplete();
        } else {
            // The returned flag is not used here; any result has to reach the activity through its
            // public report methods.
            mDownloader.startIfRequired();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifeCycle.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLifeCycle.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The downloader hears onResume and onStop before the LifeCycle clients; onPause and
        // onDestroy never reach it.
        if (mDownloader != null) mDownloader.onResume();
        mLifeCycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLifeCycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDownloader != null) mDownloader.onStop();
        mLifeCycle.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLifeCycle.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    public void DownloadProgress(float progress) {
        // Only logs the value; the activity draws no progress of its own.
        Log.d(TAG, "Download progress: " + progress);
    }

    public void DownloadComplete() {
        Log.d(TAG, "Data is ready");
        // Native call, reached from onPostCreate when there is no downloader, or from a downloader
        // once the data is present.
        onDataReady();
    }

    public void CantDownload() {
        showClosingDialog("The game data could not be downloaded.");
    }

    public void cantDownloadUnlicensed() {
        showClosingDialog("This copy of the game is not licensed, so its data cannot be downloaded.");
    }

    private void showClosingDialog(String message) {
        // The message is logged under the class tag first, and the launch tests read it back from
        // there. The dialog cannot be cancelled, so the only way out is OK, which finishes the
        // activity.
        Log.e(TAG, message);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
