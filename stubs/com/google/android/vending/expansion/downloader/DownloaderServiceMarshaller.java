/*
 * Stand-in for the expansion-file downloader library: sends a client's requests to the service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            // The proxy only forwards the client update; the library's pause, resume and abort
            // requests are absent.
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                try {
                    service.send(message);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
}
