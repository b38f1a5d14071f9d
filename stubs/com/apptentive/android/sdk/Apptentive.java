/*
 * Stand-in for the Apptentive SDK (the one served version lacks register(Application, String)). It
 * keeps the app key and logs each engaged event and each message-center request.
 */
package com.apptentive.android.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class Apptentive {

    private static final String TAG = "Apptentive";
    private static String sAppKey = null;

    public static void register(Application application, String appKey) {
        sAppKey = appKey;
        Log.i(TAG, "Registered " + application.getPackageName());
    }

    public static boolean engage(Context context, String event) {
        Log.i(TAG, "engage " + event);
        return sAppKey != null;
    }

    public static void showMessageCenter(Context context) {
        Log.i(TAG, "showMessageCenter");
    }
}
