/*
 * Stand-in for the expansion-file downloader library: starts the service when the expansion file is
 * missing, and delivers the service's state to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /** Looks for main.<versionCode>.<package>.obb in the OBB folder, and starts the service without it. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        File obb = new File(obbFolder, "main." + versionCode + "." + packageName + ".obb");
        if (obb.isFile())
            return NO_DOWNLOAD_REQUIRED;
        // The notification PendingIntent is ignored and the service gets a bare intent, whereas
        // the library passes it along to the service.
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only state changes are delivered; this stub never calls onDownloadProgress.
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                    client.onDownloadStateChanged(msg.arg1);
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            private boolean mBound = false;

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                if (!mBound)
                    mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c) {
                if (mBound)
                    c.unbindService(connection);
                mBound = false;
            }
        };
    }
}
