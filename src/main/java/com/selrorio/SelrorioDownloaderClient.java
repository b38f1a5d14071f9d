/*
 * Expansion-file download client: startIfRequired asks the downloader library whether expansion
 * files must be fetched, either reporting completion to the activity or creating a stub bound to
 * SelrorioDownloaderService. The stub connects in onResume and disconnects in onStop; once the
 * service connects, the client hands it its messenger so state and progress updates flow back.
 * onDownloadStateChanged maps each downloader state to DownloadComplete, CantDownload or
 * cantDownloadUnlicensed on the activity, and onDownloadProgress passes a fraction.
 */
package com.selrorio;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class SelrorioDownloaderClient extends ExpansionDownloadClient implements IDownloaderClient {

    private static final String TAG = "SelrorioDownloaderClient";

    private IDownloaderService mRemoteService = null;
    private IStub mDownloaderClientStub = null;

    /**
     * The service class reads its key from a static field, so it is set here before any download
     * service can start.
     */
    public SelrorioDownloaderClient(SelrorioActivity activity)
    {
        super(activity);
        SelrorioDownloaderService.KEY = activity.getBase64PublicKey();
    }

    @Override
    public void startDownload() {
        try {
            // Creating the stub alone does not bind; the onResume call below connects it.
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(
                    this, SelrorioDownloaderService.class);

            mDownloadComplete = false;
            Log.d(TAG, "Download started");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        onResume();
    }
    
    @Override
    public boolean startIfRequired()
    {
    	// Runs on the UI thread: called there, the task runs at once and the returned flag
    	// reflects its result; called elsewhere, it is queued and the flag may still hold its
    	// earlier value.
    	mMainActivity.runOnUiThread(new Runnable () {
           public void run () {
               // The pending intent reopens this activity from the download notification, clearing
               // activities above it.
               Intent notifierIntent = new Intent(mMainActivity, mMainActivity.getClass());
               notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                       Intent.FLAG_ACTIVITY_CLEAR_TOP);

               PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, 0,
               notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

               int startResult = 0;
               try {
                   // If the package lookup fails, startResult keeps its initial 0 and the
                   // comparison below decides the branch.
                   startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mMainActivity,
                           pendingIntent, SelrorioDownloaderService.class);
               } catch (PackageManager.NameNotFoundException ex) {
                   ex.printStackTrace();
               }

               if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                   Log.v(TAG, "OBB dowload required! (result = " + startResult + ")");
                   mDownloadComplete = false;
                   startDownload();
               } else {
                   Log.v(TAG, "OBB is ready.");
                   mDownloadComplete = true;
                   mMainActivity.DownloadComplete();
               }
           }
        });

        return mDownloadComplete;
    }
    
    @Override
    public void onResume()
    {    	
        // Bind to the service when the activity is displayed
    	if ( null != mDownloaderClientStub ) {
            mDownloaderClientStub.connect(mMainActivity);
    	}
        super.onResume();
    }
    
    @Override
    public void onStop()
    {
        // Unbind from the service when the activity is stopped
    	if ( null != mDownloaderClientStub ) {
            mDownloaderClientStub.disconnect(mMainActivity);
    	}
    	super.onStop();
    }

    // *********************
    // * DOWNLOADER SERVICE CLIENT
    // *********************    

    public void onServiceConnected(Messenger m) {
        // Registering the stub's messenger is what makes the service send state and progress
        // updates back to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }


    public void onDownloadStateChanged(int newState) {
        Log.d(TAG, "Downloader state changed: " + newState);
        // In-progress states are ignored; completion reports success, an unlicensed failure has
        // its own activity callback, and every other pause, failure or unknown state reports
        // CantDownload.
        switch(newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_DOWNLOADING:    
                break;    
            case IDownloaderClient.STATE_COMPLETED:
                mDownloadComplete = true;
                mMainActivity.DownloadComplete();
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                Log.e(TAG, "Need cellular permission");
        	    mMainActivity.CantDownload();
        	    break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            	Log.e(TAG, "Paused by request");
        	    mMainActivity.CantDownload();
        	    break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            	Log.e(TAG, "Paused roaming");
        	    mMainActivity.CantDownload();
        	    break;
                
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            	Log.e(TAG, "Sdcard unavailable");
        	    mMainActivity.CantDownload();
                break;
                
    	    case IDownloaderClient.STATE_FAILED_UNLICENSED:                    
            	Log.e(TAG, "Unlicensed");
         	    mMainActivity.cantDownloadUnlicensed();
         	    break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            	Log.e(TAG, "Failed fetching url");
            	mMainActivity.CantDownload();
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            	Log.e(TAG, "Download failed");
            	mMainActivity.CantDownload();
            	
                break;
                
            default:
            	mMainActivity.CantDownload();                
                break;
        }
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        // The numerator is cast to float, so the division is floating point: 250 of 1000 bytes
        // gives 0.25, and a zero total yields NaN or infinity rather than an exception.
        float downloadProgress = (float)progress.mOverallProgress / progress.mOverallTotal; 
    	mMainActivity.DownloadProgress(downloadProgress);
    }
}
