/*
 * Stand-in for Fabric (not served): starts the kits it is given and logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
            Log.i("Fabric", "Started " + kit.getClass().getName());
        }
    }
}
