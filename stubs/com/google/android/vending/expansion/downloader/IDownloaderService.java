/*
 * Stand-in for the expansion-file downloader library: the client's view of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Tells the service where to send its state; it answers with the current state at once. */
    void onClientUpdated(Messenger clientMessenger);
}
