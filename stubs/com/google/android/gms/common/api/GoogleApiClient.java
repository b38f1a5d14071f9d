/*
 * Stand-in for Google Play services' GoogleApiClient, a sign-in service that no registry here serves.
 * Connecting signs in the device's player: the client is connecting until the result, posted to the
 * main looper, reaches the connection callbacks.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * The API and scope are ignored in this stub, whereas Play services' build throws unless
         * at least one API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnecting = false;
    private String mPlayerId = null;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mConnecting || mPlayerId != null)
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!mConnecting)
                    return;
                mConnecting = false;
                // The player id is a name-based UUID of the build fingerprint and Android ID, so
                // it stays fixed per device, whereas Play Games gets it from its servers.
                String device = Build.FINGERPRINT + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                mPlayerId = UUID.nameUUIDFromBytes(device.getBytes()).toString();
                for (ConnectionCallbacks callbacks : mCallbacks)
                    callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mPlayerId = null;
    }

    public boolean isConnected() {
        return mPlayerId != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The signed-in player's id, or null. */
    public String getPlayerId() {
        return mPlayerId;
    }
}
