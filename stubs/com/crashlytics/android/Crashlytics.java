/*
 * Stand-in for Crashlytics (not served): the crash-reporting kit. No report server can be reached here.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
