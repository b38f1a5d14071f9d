/*
 * Stand-in for the expansion-file downloader library's service. Before it fetches anything it asks
 * the licence server which file to fetch; that server refuses here, and the client is told so.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {

    private int mState = IDownloaderClient.STATE_IDLE;
    private Messenger mClient = null;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                reportState();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mState = IDownloaderClient.STATE_FETCHING_URL;
        // The licence check always refuses here, so every start ends in STATE_FAILED_UNLICENSED
        // and nothing is downloaded, unlike the library, which fetches the files after a licensed
        // check.
        if (new LicenseChecker(this, getSALT(), getPublicKey()).checkAccess() != LicenseChecker.LICENSED)
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        reportState();
        return START_NOT_STICKY;
    }

    private void reportState() {
        if (mClient == null)
            return;
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
}
