/*
 * Stand-in for the expansion-file downloader library: the client side of the service connection.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();
    void connect(Context c);
    void disconnect(Context c);
}
