/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), not served here. A crash
 * reporting service can't be had: this kit reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
