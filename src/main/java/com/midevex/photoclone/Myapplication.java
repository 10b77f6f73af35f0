/*
 * Sets up the whole process at startup: it preloads the AsyncTask class, initializes Mobile Ads
 * with the app id resource, and then starts Crashlytics reporting through Fabric.
 */
package com.midevex.photoclone;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class Myapplication extends Application {
    @Override
    public void onCreate() {
        try {
            // Any failure while loading the class is ignored, so startup always continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        MobileAds.initialize(getApplicationContext(), this.getString(R.string.app_id));
        super.onCreate();
        Fabric.with(this, new Crashlytics());

    }
}
