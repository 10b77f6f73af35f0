/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
 * calls. There is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no dimensions here.
     */
    public static final AdSize BANNER = new AdSize();
}
