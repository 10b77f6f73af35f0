/*
 * Sets no layout: it starts loading an interstitial ad, passes it to CameraPreview through a
 * static field, opens FirstActivity1 and finishes, so back from the main screen does not return
 * here.
 */
package com.midevex.photoclone;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SpalshActivity extends AppCompatActivity {

    public static InterstitialAd interstitialAd;

    public static int dpToPx(int dp) {
        // Uses the system density and truncates: 10 dp at density 1.5 gives 15, and 3 dp at 1.5
        // gives 4.5, which is cut to 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash ad is handed on to the camera screen, which shows it on save once loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        CameraPreview.splashInterstitial = interstitialAd;

        startActivity(new Intent(SpalshActivity.this, FirstActivity1.class));
        finish();
    }
}
