/*
 * Stand-in for the GameHouse SDK (not served; the publisher's service behind it can't be reached here).
 * It has no request of its own in flight, so it takes no result.
 */
package com.gamehouse.ghsdk;

import android.content.Context;
import android.content.Intent;

public class GameHouseSdk {

    public static void sdkInitialize(Context context, String key) {
    }

    /** Returns true when the result answers a request of the SDK's own. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
