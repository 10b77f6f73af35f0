/*
 * Runs a two-shot camera screen in which a draggable vertical divider splits the screen into a
 * left part from the first photo and a right part from the second. A capture tap starts
 * CaptureTask; the capturing flag decides whether that tap takes the first shot or the second. The
 * first shot is rotated, scaled to the screen and cropped at the divider in onDraw, then shown
 * over the live preview, where touches move the divider. The second shot fills the view behind it,
 * and saving snapshots the image area to a JPEG. The JPEG is registered with the media store, an
 * interstitial may be shown, and FinalScreenActivity opens. Camera, views, bitmaps and divider
 * state live in static fields shared by instance and static methods, so a single live instance is
 * assumed.
 */
package com.midevex.photoclone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midevex.photoclone.util.ConnectionDetector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity that owns the camera through the surface callbacks and takes its touch input from the
 * two overlay images.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraPreview extends Activity implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Set in onCreate so the static refreshCameraPreview can reach resources and the package
     * manager.
     */
    public static CameraPreview instance;

    /**
     * Interstitial that saveImage shows in preference to saveInterstitial when it is loaded; no
     * code here assigns it.
     */
    public static InterstitialAd splashInterstitial;

    /**
     * Horizontal pixel position of the split; the first image covers everything left of it, and it
     * resets to half the screen width.
     */
    public static float dividerX;

    /**
     * Kept in step with flashState; when true, CaptureTask turns the torch on before each shot and
     * the picture callbacks turn it off again.
     */
    public static boolean flashOn;

    /**
     * Last bitmap written by saveImage, exposed to other screens.
     */
    public static Bitmap savedBitmap;

    /**
     * Path of the last saved JPEG, passed to FinalScreenActivity by startIntent.
     */
    public static String savedImagePath;

    SurfaceView previewView;

    static SurfaceHolder surfaceHolder;

    /**
     * Rotated, screen-sized first shot, which onDraw crops at the divider; null until the first
     * picture arrives.
     */
    public static Bitmap firstBitmap;

    /**
     * Rotated second shot shown full size in secondImage.
     */
    public static Bitmap secondBitmap;

    boolean previewRunning;

    /**
     * Camera currently open, or null after release or a failed open.
     */
    static Camera camera;

    Camera.PictureCallback firstPictureCallback;

    Camera.PictureCallback secondPictureCallback;

    /**
     * False until the first capture tap; after that, the next tap takes the second shot and
     * touches recrop the first image.
     */
    static boolean capturing;

    /**
     * Left overlay; before capture it is a translucent dark band whose width follows the divider,
     * and afterwards it shows the cropped first shot.
     */
    static ImageView firstImage;

    static ImageView secondImage;

    RelativeLayout rootLayout;

    RelativeLayout imageLayout;

    RelativeLayout buttonLayout;

    static int screenWidth;

    int screenHeight;

    static ImageView captureButton;

    static ImageView saveButton;

    static ImageView flipButton;

    static ImageView flashButton;

    static ImageView retryButton;

    static LinearLayout saveLayout;

    static LinearLayout retryLayout;

    File outputDir;

    File savedFile;

    /**
     * First holds a Surface rotation constant, then the degree value applied to the preview and
     * reused to rotate captured bitmaps.
     */
    int displayRotation;

    /**
     * Facing of the open camera, set in configureOrientation and read by both picture callbacks to
     * choose the bitmap rotation.
     */
    int cameraFacing;

    int targetCameraId;

    /**
     * Static so the static refresh method can check whether camera 0 is active; 0 and 1 are the
     * only ids flipCamera switches between.
     */
    static int cameraId;

    /**
     * 0 for flash off and 1 for on; the flash button toggles it.
     */
    static int flashState;

    Paint paint = new Paint();

    Canvas canvas = new Canvas();

    InterstitialAd saveInterstitial;

    ConnectionDetector connectionDetector;

    boolean isConnected ;

    /**
     * Replaces any open camera with the given id and starts its preview on the shared surface; a
     * failed open leaves camera null, and a preview-display failure releases it again.
     */
    @SuppressLint("NewApi")
    private void openCamera(int cameraId) {

        // Stored before configureOrientation so that method reads the info of the camera being
        // opened.
        this.cameraId = cameraId;
        // The old camera must be released first, or Camera.open on a device in use throws.
        releaseCamera();

        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Camera.open may have thrown, so everything after it is skipped when no camera was
        // obtained.
        if (camera != null) {

            try {
                configureOrientation(camera);

                camera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {

                    }
                });

                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
                releaseCamera();
            }

        }
    }

    /**
     * Works out the preview rotation from the camera's mounting angle and the current display
     * rotation, and records the facing for the picture callbacks.
     */
    @SuppressLint("NewApi")
    private void configureOrientation(Camera camera) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (displayRotation) {

            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so their sum is turned back: orientation 270 at display 0
        // gives (270+0)%360=270, then (360-270)%360=90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            displayRotation = (cameraInfo.orientation + degrees) % 360;
            displayRotation = (360 - displayRotation) % 360;

        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Back camera: orientation 90 with the display at 90 gives (90-90+360)%360=0; the +360
            // keeps the value non-negative.
            displayRotation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(displayRotation);

    }

    /**
     * Adds a row pointing at the saved JPEG to the external images table so galleries list the
     * file; the file itself is not read.
     */
    public static void addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Requests a fresh ad for saveInterstitial; any failure is only logged and the save flow then
     * falls through to startIntent.
     */
    private void loadInterstitial() {

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            saveInterstitial.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview on the shared surface, needed after takePicture because the platform
     * stops the preview once a picture is taken; it returns early while the surface does not
     * exist.
     */
    public static void refreshCamera() {

        if (surfaceHolder.getSurface() == null) {
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Retry handler: clears both shots and the capture state, resets the divider to mid-screen,
     * restores the capture button and flash icon, and restarts the preview.
     */
    public static void refreshCameraPreview(){

        if( Camera.getNumberOfCameras() > 1 ) {
            flipButton.setVisibility( View.VISIBLE);
        } else {
            flipButton.setVisibility( View.INVISIBLE);
        }

        // Flash is offered only on camera 0, and switching it back on resets the flash state to
        // off so the icon and flag agree.
        if( cameraId == 0 && instance.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ){
            flashOn = false ;
            flashState = 0 ;
            flashButton.setVisibility( View.VISIBLE);
        } else {
            flashButton.setVisibility( View.INVISIBLE );
        }

        firstBitmap = null ;
        secondBitmap = null ;
        capturing = false ;
        dividerX = ( screenWidth / 2 );
        saveLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        flashButton.setImageBitmap( BitmapFactory.decodeResource(instance.getResources(), R.drawable.ic_flash_off_black_24dp));
        // Restores the half-width dark band that shows before the first shot.
        firstImage.getLayoutParams().width = ( screenWidth / 2 );
        firstImage.setImageDrawable( new ColorDrawable(Color.TRANSPARENT));
        secondImage.setImageDrawable( new ColorDrawable( Color.TRANSPARENT ));
        refreshCamera();

    }


    /**
     * Clears callbacks, stops the preview and releases the camera; camera is set to null on
     * success or failure so later null checks stay meaningful.
     */
    void releaseCamera() {

        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.setErrorCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }

    }

    /**
     * Switches between camera ids 0 and 1; leaving for camera 1 forces the flash off and hides its
     * button, and openCamera then reopens the device.
     */
    public void flipCamera() {

        targetCameraId = ( cameraId == 0 ) ? 1 : 0 ;

        if( targetCameraId == 0 ){
            if ( getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ){
                flashButton.setVisibility( View.VISIBLE );
            }
        } else {
            flashOn = false ;
            flashState = 0 ;
            flashButton.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_off_black_24dp));
            flashButton.setVisibility( View.INVISIBLE );
        }

        openCamera( targetCameraId );

    }

    /**
     * Discards any captured shots before asking for confirmation, so they are lost even if the
     * user cancels.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {

        capturing = false ;

        firstBitmap = null ;
        secondBitmap = null ;

        firstImage.setImageDrawable( new ColorDrawable( Color.TRANSPARENT ));
        secondImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog.Builder dialog;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert );

        } else {
            dialog = new AlertDialog.Builder(this);

        }

        dialog.setMessage("Are you sure you want to leave this page ?");
        dialog.setCancelable(false);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent( CameraPreview.this, FirstActivity1.class);
                // CLEAR_TASK with NEW_TASK starts FirstActivity1 as the only activity in a fresh
                // task.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity( intent );
                // Runs the default back handling, which finishes this activity after the new one
                // has been started.
                CameraPreview.super.onBackPressed();

            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();

    }

    /**
     * Sizes the layout from the screen metrics, wires the buttons, touch listeners and picture
     * callbacks, and registers for surface events; the camera is opened later, in surfaceCreated.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preivew);
        instance = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight =  dm.heightPixels;
        cameraId = 0 ;

        connectionDetector = new ConnectionDetector(getApplicationContext());
        isConnected = connectionDetector.isConnectingToInternet();

        // The save interstitial is built only when online and the splash screen's ad exists;
        // otherwise saveInterstitial stays null and saving goes straight to startIntent.
        if (isConnected && SpalshActivity.interstitialAd != null) {


            saveInterstitial = new InterstitialAd(CameraPreview.this);
            saveInterstitial.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_save));
            loadInterstitial();
            saveInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");

                    // Nulled so a later save cannot show the same closed ad; then the flow
                    // continues to the final screen.
                    saveInterstitial = null;
                    startIntent();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

            });


        }


        previewView = (SurfaceView) findViewById(R.id.surfaceview);
        rootLayout = (RelativeLayout) findViewById(R.id.mainrellay);
        imageLayout = (RelativeLayout) findViewById(R.id.relalay);
        firstImage = (ImageView) findViewById(R.id.firstimage);
        secondImage = (ImageView) findViewById(R.id.secondimage);
        captureButton = (ImageView) findViewById(R.id.capturebtn);
        saveButton = (ImageView) findViewById(R.id.savebtn);
        retryButton = (ImageView) findViewById(R.id.retrybtn);
        saveLayout = (LinearLayout) findViewById(R.id.savebtnlinlay);
        retryLayout = (LinearLayout) findViewById(R.id.retrylinlay);
        buttonLayout = (RelativeLayout) findViewById(R.id.btnrellay);

        imageLayout.getLayoutParams().width = screenWidth ;
        // Image area takes seven eighths of the height and the button strip the rest: a 1920-pixel
        // screen gives 1680 and 240, and each button is 1920/12 = 160 pixels square.
        imageLayout.getLayoutParams().height = screenHeight  - ( screenHeight / 8 );
        buttonLayout.getLayoutParams().width = screenWidth ;
        buttonLayout.getLayoutParams().height = ( screenHeight / 8 );

        captureButton.getLayoutParams().width = ( screenHeight / 12);
        captureButton.getLayoutParams().height = ( screenHeight / 12);
        saveButton.getLayoutParams().width = ( screenHeight / 12);
        saveButton.getLayoutParams().height = ( screenHeight / 12);

        // Saved photos go into a folder under external storage, created here if missing.
        outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Clone");

        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        dividerX = ( screenWidth / 2 );
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
        // Semi-opaque black, so before capture the left part of the preview looks dimmed up to the
        // divider.
        firstImage.setBackgroundColor(Color.parseColor("#99000000"));
        firstImage.getLayoutParams().width = ( screenWidth / 2 );
        firstImage.setOnTouchListener(this);
        secondImage.setOnTouchListener(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        flashButton = (ImageView) findViewById(R.id.flashbtn);
        flipButton = (ImageView) findViewById(R.id.flipbtn);
        flashButton.getLayoutParams().width = ( screenHeight / 12);
        flashButton.getLayoutParams().height = ( screenHeight / 12);
        flipButton.getLayoutParams().width = ( screenHeight / 12);
        flipButton.getLayoutParams().height = ( screenHeight / 12);

        retryButton.getLayoutParams().width = ( screenHeight / 12);
        retryButton.getLayoutParams().height = ( screenHeight / 12);

        // The flip button is removed from the layout when the device has only one camera.
        if( Camera.getNumberOfCameras() > 1 ) {
            flipButton.setVisibility( View.VISIBLE);
        } else {
          flipButton.setVisibility( View.GONE);
        }

        if( getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ){
            flashButton.setVisibility( View.VISIBLE );
        } else {
            flashButton.setVisibility( View.INVISIBLE );
        }

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap runs a new task; the task's capturing check decides whether this is the
                // first or second shot.
                new CaptureTask().execute();
            }

        });

        firstPictureCallback = new Camera.PictureCallback() {
            @Override
            @SuppressLint("WrongCall")
            public void onPictureTaken(byte[] data, Camera camera) {

                // Data is a JPEG because CaptureTask passes this callback as the JPEG argument of
                // takePicture.
                firstBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));

                if( flashOn ){
                    Camera.Parameters params = CameraPreview.camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    CameraPreview.camera.setParameters(params);
                }

                Matrix matrix ;

                // The same degrees used for the preview are applied to the bitmap, plus 180 for
                // the front camera, so the photo matches what was shown on screen.
                if( cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ){
                    matrix = new Matrix();
                    matrix.postRotate( displayRotation );
                } else {
                    matrix = new Matrix();
                    matrix.postRotate( displayRotation + 180 );
                }

                firstBitmap = Bitmap.createBitmap(firstBitmap, 0, 0, firstBitmap.getWidth(), firstBitmap.getHeight(), matrix, true);
                // Scaling to the full screen size makes bitmap pixels line up with screen pixels,
                // so onDraw can crop at dividerX directly.
                firstBitmap = Bitmap.createScaledBitmap(firstBitmap, screenWidth, screenHeight, true);
                // Crops and shows the first shot at the current divider; the preview restart after
                // it lets the user frame the second shot live.
                onDraw(canvas);
                refreshCamera();
            }

        };

        secondPictureCallback = new Camera.PictureCallback() {
            @Override
            @SuppressLint("WrongCall")
            public void onPictureTaken(byte[] data, Camera camera) {

                Bitmap bit = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                // After the second shot only save and retry remain; retry goes through
                // refreshCameraPreview, which shows the capture button again.
                saveLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);

                Matrix matrix ;

                if( cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ){

                    matrix = new Matrix();
                    matrix.postRotate( displayRotation );
                } else {

                    matrix = new Matrix();
                    matrix.postRotate( displayRotation + 180 );

                }

                secondBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                flashButton.setVisibility(View.INVISIBLE);
                flipButton.setVisibility(View.INVISIBLE);
                secondImage.setImageBitmap(secondBitmap);
                secondImage.requestLayout();

                // The torch is turned off and the preview restarted only when the flash was on for
                // this shot.
                if( flashOn ) {
                    Camera.Parameters params = CameraPreview.camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    CameraPreview.camera.setParameters(params);
                    refreshCamera();
                }
            }

        };

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveImage();
            }

        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flipCamera();
            }
        });

        retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCameraPreview();
            }
        });

        flashButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles flashState and flashOn together and swaps the icon; the flash itself is
                // switched only at capture time.
                if (flashState == 0) {
                    flashState = 1;
                    flashOn = true ;
                    flashButton.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_on_black_24dp));
                } else {
                    flashState = 0 ;
                    flashOn = false ;
                    flashButton.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_off_black_24dp));

                }
            }
        });

    }

    // Crops the first shot up to the divider and shows it over the live preview.
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        // With firstBitmap scaled to screenWidth, cropping to its width minus bx leaves exactly dX
        // columns: a 1080-pixel screen with the divider at 400 gives bx = 680 and a crop 1080-680
        // = 400 wide.
        int dX = (int) dividerX;

        int bx = screenWidth - dX ;

        Bitmap first = null;

        // A zero-width crop would make createBitmap throw, so at dividerX of 1 or less, or before
        // the first shot has arrived, the first image is cleared instead.
        if( dividerX > 1 && firstBitmap != null ){
            first = Bitmap.createBitmap(firstBitmap, 0, 0, firstBitmap.getWidth() - bx, firstBitmap.getHeight());
        }

        // The view is narrowed to the divider as well, so the cropped bitmap is shown at
        // one-to-one scale.
        firstImage.getLayoutParams().width = dX ;

        // A null bitmap clears the image when no crop was made.
        firstImage.setImageBitmap(first);

        firstImage.requestLayout();

    }

    /**
     * Moves the divider to the touch x on down, extra-pointer down and move; before capture only
     * the dark band width changes, and after the first shot the first image is recropped through
     * onDraw.
     */
    @SuppressLint({"ClickableViewAccessibility", "WrongCall"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                dividerX = event.getX();

                if (capturing) {
                    onDraw(canvas);
                } else {
                    firstImage.getLayoutParams().width = (int) dividerX;
                }

                firstImage.requestLayout();

                Log.e("", "Action Down xPos" + dividerX);
                // Returning true on down keeps the following move events coming to this listener.
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:

                // ---multiple touch---
                dividerX = event.getX();

                if (!capturing) {
                    firstImage.getLayoutParams().width = (int) dividerX;

                } else {
                    onDraw(canvas);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                dividerX = event.getX();

                if (capturing) {
                    onDraw(canvas);
                } else {
                    firstImage.getLayoutParams().width = (int) dividerX;
                }
                break;

            // Other actions, such as up, leave the divider where it is.
            default:
                return true;
        }

        firstImage.requestLayout();
        return true;
    }

    /**
     * Takes one picture off the main thread, with the first or second callback chosen by
     * capturing, and shows a blocking spinner while the request is made.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Void> {

        final ProgressDialog dialog = new ProgressDialog(CameraPreview.this);

        @Override
        protected Void doInBackground(Void... params) {

            // The second shot is chosen here because capturing was set by the first run of this
            // task.
            if (capturing) {

                if( flashOn ) {

                    Camera.Parameters params2 = camera.getParameters();
                    params2.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params2);
                    // Restarts the preview after the torch mode change so the torch is lit before
                    // the second picture is taken.
                    camera.startPreview();

                }

                camera.takePicture(null, null, secondPictureCallback);

            } else {

                // Set before the picture is requested, so a tap arriving before the first callback
                // already counts as the second shot.
                capturing = true;

                if( flashOn ) {

                    Camera.Parameters params2 = camera.getParameters();
                    params2.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params2);

                }

                // takePicture only queues the capture, so onPostExecute can dismiss the spinner
                // before firstPictureCallback has run.
                camera.takePicture(null, null, firstPictureCallback);

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage("Image capturing...");
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Renders the image area to a bitmap, writes it as a full-quality JPEG with a time-based name,
     * and registers it with the gallery. It then shows an available interstitial, whose close
     * leads to startIntent, or calls startIntent directly.
     */
    public void saveImage() {

        // The drawing cache holds a rendering of the layout only while enabled, so the bitmap is
        // built from it before it is disabled again.
        imageLayout.setDrawingCacheEnabled( true );
        Bitmap bitmap = Bitmap.createBitmap( imageLayout.getDrawingCache() );
        imageLayout.setDrawingCacheEnabled( false );

        Globals.finalBitmap = bitmap ;

        // Current milliseconds prefix the name, so saves made at different moments get different
        // files.
        savedFile = new File(outputDir.getAbsolutePath(), String.valueOf(System.currentTimeMillis()) + "PhotoClone.jpg");

        if (!savedFile.exists()) {
            try {
                savedFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savedImagePath = savedFile.toString();

        try {

            FileOutputStream out = new FileOutputStream(savedFile);
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            savedBitmap = bitmap ;
            addImageToGallery( savedFile.toString(), getApplicationContext() );

        } catch ( IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
            // On a write failure the user gets a toast and stays on this screen; no ad is shown
            // and no activity is started.
            return;
        }

        Globals.finalImagePath = savedFile.toString();

        if (isConnected) {

            // The splash ad takes priority; its listener is set here, so its close also calls
            // startIntent.
            if (splashInterstitial != null && splashInterstitial.isLoaded()) {

                splashInterstitial.show();
                splashInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        startIntent();

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            } else if (saveInterstitial != null && saveInterstitial.isLoaded()) {

                // No listener is set here because the one attached in onCreate already calls
                // startIntent when the ad closes.
                saveInterstitial.show();
            } else {
                startIntent();
            }
        } else {
            startIntent();
        }
    }

    /**
     * Opens the final screen with the saved file path and the Albumsclick flag set to false.
     */
    public void startIntent() {

        Intent intent = new Intent(getApplicationContext(), FinalScreenActivity.class );
        intent.putExtra("final_image_path", savedImagePath);
        intent.putExtra("Albumsclick", false );
        startActivity(intent);

    }

    /**
     * Restarts the preview for the new surface, then reopens camera 0, so a surface change drops
     * any flip and recomputes the orientation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Inside a try because camera may still be null here.
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera != null) {

            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            camera.startPreview();
            openCamera(0);
        }
    }

    /**
     * The camera is opened only once the surface exists, so setPreviewDisplay has a valid target.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        openCamera(0);
    }


    /**
     * Stops and releases the camera when the surface goes away, so it is not held while the screen
     * is hidden; surfaceCreated opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if ( camera != null) {

            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.setErrorCallback(null);
            camera.lock();
            camera.release();
            camera = null;
            previewRunning = false;

        }

    }

}
