/*
 * Stand-in for the phone's feature list, a Robolectric shadow that robolectric.properties registers
 * for every run: the device has a camera flash, which Robolectric's package manager does not declare.
 */
package com.midevex.photoclone.host;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Reports a camera flash whatever the package manager otherwise declares.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_CAMERA_FLASH.equals(name) || super.hasSystemFeature(name);
    }
}
