/*
 * Shows one picture in finalimage, chosen by the starting intent's extras.
 */
package com.midevex.photoclone;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class FinalScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_screen);

        ImageView finalImage = (ImageView) findViewById(R.id.finalimage);
        // From the albums the picture is the file at the path; from the camera screen it is the
        // bitmap just saved, kept in Globals.
        if (getIntent().getBooleanExtra("Albumsclick", false)) {
            // decodeFile returns null for a missing or unreadable file, which leaves the view
            // empty; an intent without Albumsclick falls to the else branch and ignores any path
            // extra.
            finalImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("final_image_path")));
        } else {
            finalImage.setImageBitmap(Globals.finalBitmap);
        }
    }
}
