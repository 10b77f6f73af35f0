/*
 * Static, so the values last for the process and pass between activities without intents.
 */
package com.midevex.photoclone;

import android.graphics.Bitmap;

/**
 * The picture that the camera screen saved last, for the final screen.
 */
public class Globals {
    public static Bitmap finalBitmap;
    public static String finalImagePath;
}
