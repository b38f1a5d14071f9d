/*
 * Stand-in for the Google Play licence server, which can't be reached here: it refuses every check.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {

    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;

    private final Context mContext;

    public LicenseChecker(Context context, byte[] salt, String publicKey) {
        mContext = context;
    }

    /** Asks the server whether this copy of the package is licensed; returns its response code. */
    public int checkAccess() {
        Log.w("LicenseChecker", "Licence refused for " + mContext.getPackageName());
        return NOT_LICENSED;
    }
}
