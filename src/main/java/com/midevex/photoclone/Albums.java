/*
 * Reads the files of the "Photo Clone" folder on external storage once, in onCreate, and Glide
 * loads each one into a square, centre-cropped grid cell. A tap sends the tapped file's absolute
 * path to FinalScreenActivity with Albumsclick set to true, so that screen decodes the file
 * instead of showing Globals.finalBitmap. Pictures saved after onCreate appear only when the
 * activity is created again.
 */
package com.midevex.photoclone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class Albums extends Activity {

    /**
     * A grid position and an array index are the same number, so getItem, getView and the click
     * listener all index this array directly.
     */
    File[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums);

        // The folder that CameraPreview saves into.
        pictures = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Clone").listFiles();
        // listFiles gives null when the folder is absent or cannot be listed; the empty array
        // turns that into a grid with zero cells.
        if (pictures == null) {
            pictures = new File[0];
        }

        GridView albumGrid = (GridView) findViewById(R.id.albumgrid);
        albumGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public Object getItem(int position) {
                return pictures[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused, so its size and scale type are set again on every
                // call; while AppData.screenWidth is still 0 the cells get zero size.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(Albums.this);
                imageView.setLayoutParams(new GridView.LayoutParams(AppData.screenWidth / 3, AppData.screenWidth / 3));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(Albums.this).load(pictures[position]).placeholder(R.drawable.ic_stub).into(imageView);
                return imageView;
            }
        });

        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Albums.this, FinalScreenActivity.class);
                intent.putExtra("final_image_path", pictures[position].getAbsolutePath());
                intent.putExtra("Albumsclick", true);
                startActivity(intent);
            }
        });
    }
}
