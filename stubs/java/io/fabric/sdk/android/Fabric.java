/*
 * Stand-in for Crashlytics/Fabric, which no registry here serves: only the members the app calls.
 * There is nothing to report crashes to.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Starts no kits; arguments ignored.
     */
    public static void with(Context context, Object... kits) {
    }
}
