/*
 * Robolectric tests that drive CameraPreview through its static views and fields: the camera
 * opened with the screen, flipping and flash, two shots split at a draggable divider, the merged
 * JPEG written on save, retry and the back dialog, and then Albums and FinalScreenActivity reading
 * the saved file. Each shot sets DeviceCamera.scene first, and the tests then expect that colour
 * in the picture. Clicks start work that finishes on the main looper, so the tests idle before
 * they check results. The screen's state is static and survives between tests, so setUp clears it.
 */
package com.midevex.photoclone;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.midevex.photoclone.host.DeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private CameraPreview screen;

    @Before
    public void setUp() {
        // Storage and camera are granted with the same helper the main-screen tests use, before
        // the activity asks for them.
        MainScreenTest.grantPermissions();
        // the capture task's background work runs at once, so that a test sees each step
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a shot taken by an earlier test is still in the static state, as in the app's process
        CameraPreview.capturing = false;
        CameraPreview.firstBitmap = null;
        // setup() takes the activity through create, start and resume to visible, so the camera is
        // already previewing when a test begins.
        screen = Robolectric.buildActivity(CameraPreview.class).setup().get();
    }

    private static void idle() {
        // Runs main-looper work that falls due within the next 100 ms of simulated time; anything
        // scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void shoot(int scene) {
        DeviceCamera.scene = scene;
        CameraPreview.captureButton.performClick();
        idle();
    }

    /**
     * Sends DOWN and then MOVE at the same x, with no UP, in the view's own coordinates; the
     * divider follows the MOVE, and the tests read it back through firstImage's width or dividerX.
     */
    private static void drag(View view, float x) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        idle();
    }

    /**
     * Samples the middle row; x is truncated, so 2.9 reads column 2.
     */
    private static int pixel(Bitmap bitmap, float x) {
        return bitmap.getPixel((int) x, bitmap.getHeight() / 2);
    }

    /**
     * Each channel may differ by up to 15, so colours that went through JPEG encoding still match;
     * the failure message is the actual colour in hex.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /**
     * Compares pixels with sameAs rather than references, since a freshly decoded resource is a
     * new Bitmap; a drawable that is not a BitmapDrawable fails the cast.
     */
    private static boolean shows(ImageView view, int drawable) {
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), drawable);
        return expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static int displayOrientation() {
        return shadowOf(CameraPreview.camera).getDisplayOrientation();
    }

    @Test
    public void opensBackCameraOnSurfaceAndFlipsBetweenCameras() {
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraPreview.camera).isPreviewing());
        assertEquals(90, displayOrientation());
        assertEquals(View.VISIBLE, CameraPreview.flashButton.getVisibility());
        // Flash is switched on before the flip, so the next asserts show that moving to the front
        // camera clears flashOn.
        CameraPreview.flashButton.performClick();

        CameraPreview.flipButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, CameraPreview.flashButton.getVisibility());
        assertFalse(CameraPreview.flashOn);
        // the front camera has no flash, after a retry too
        CameraPreview.retryButton.performClick();
        assertEquals(View.INVISIBLE, CameraPreview.flashButton.getVisibility());
        CameraPreview.flipButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, CameraPreview.flashButton.getVisibility());
        assertTrue(shows(CameraPreview.flashButton, R.drawable.ic_flash_off_black_24dp));
    }

    @Test
    public void displayOrientationFollowsRotationForBothCameras() {
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // the back sensor at 90 degrees and the front one at 270, mirrored, give the same angles
        int[] expected = {90, 0, 270, 180};
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
            // surfaceCreated is called by hand after each rotation change so that the orientation
            // is set again. Because the loop flips, the camera checked first alternates between
            // back and front, which works only because both cameras expect the same angle.
            screen.surfaceCreated(null);
            assertEquals(expected[i], displayOrientation());
            screen.flipCamera();
            assertEquals(expected[i], displayOrientation());
        }
    }

    @Test
    public void twoShotsSplitAtTheDivider() {
        // The divider starts at half the screen width, as the retry test confirms.
        float middle = CameraPreview.screenWidth / 2f;
        drag(CameraPreview.secondImage, middle / 2);
        assertEquals((int) (middle / 2), CameraPreview.firstImage.getWidth());
        assertNull(CameraPreview.firstImage.getDrawable());

        DeviceCamera.scene = Color.RED;
        CameraPreview.captureButton.performClick();
        // The click starts the capture, but the picture arrives only when the looper idles, so
        // capturing is still true here.
        assertTrue(CameraPreview.capturing);
        // a drag before the first picture arrives; the picture comes while the test idles
        drag(CameraPreview.firstImage, middle / 4);
        drag(CameraPreview.firstImage, middle);
        Bitmap first = ((BitmapDrawable) CameraPreview.firstImage.getDrawable()).getBitmap();
        // The first picture is cut where the last drag left the divider (middle), not where it was
        // when the shot began (middle / 4).
        assertEquals((int) middle, first.getWidth());
        assertColour(Color.RED, pixel(first, 1));
        assertEquals(View.VISIBLE, CameraPreview.captureButton.getVisibility());

        shoot(Color.BLUE);
        assertColour(Color.BLUE, pixel(CameraPreview.secondBitmap, 1));
        assertEquals(View.VISIBLE, CameraPreview.saveLayout.getVisibility());
        assertEquals(View.VISIBLE, CameraPreview.retryLayout.getVisibility());
        // After two shots only save and retry are offered; capture, flash and flip are hidden.
        for (View hidden : new View[]{CameraPreview.captureButton, CameraPreview.flashButton, CameraPreview.flipButton}) {
            assertEquals(View.INVISIBLE, hidden.getVisibility());
        }
    }

    @Test
    public void cropClearsAtTheLeftEdge() {
        shoot(Color.RED);
        drag(CameraPreview.firstImage, 1);
        // At x = 1 the first image keeps a BitmapDrawable, but one without a bitmap.
        assertNull(((BitmapDrawable) CameraPreview.firstImage.getDrawable()).getBitmap());
    }

    @Test
    public void flashTogglesAndLightsEachShot() {
        CameraPreview.flashButton.performClick();
        assertTrue(CameraPreview.flashOn);
        assertTrue(shows(CameraPreview.flashButton, R.drawable.ic_flash_on_black_24dp));

        DeviceCamera.scene = Color.WHITE;
        CameraPreview.captureButton.performClick();
        // The flash is in torch mode while the shot is taken and is turned off once the picture
        // has been delivered.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraPreview.camera.getParameters().getFlashMode());
        idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraPreview.camera.getParameters().getFlashMode());

        CameraPreview.flashButton.performClick();
        assertFalse(CameraPreview.flashOn);
        assertTrue(shows(CameraPreview.flashButton, R.drawable.ic_flash_off_black_24dp));
    }

    @Test
    public void saveWritesMergedJpegAndOpensFinalScreen() {
        shoot(Color.RED);
        shoot(Color.BLUE);
        CameraPreview.saveButton.performClick();

        File saved = new File(Globals.finalImagePath);
        // The file is saved in "Photo Clone" under external storage, the folder Albums lists, with
        // a name of digits followed by PhotoClone.jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Clone"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+PhotoClone\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        float divider = CameraPreview.dividerX;
        // Four pixels either side of the divider: red from the first shot on the left, blue from
        // the second on the right.
        assertColour(Color.RED, pixel(picture, divider - 4));
        assertColour(Color.BLUE, pixel(picture, divider + 4));
        assertEquals(saved.getPath(), shadowOf(screen.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The default here is true, so a false result proves the camera screen put Albumsclick
        // explicitly as false.
        assertFalse(next.getBooleanExtra("Albumsclick", true));
        assertEquals(saved.getPath(), next.getStringExtra("final_image_path"));
        FinalScreenActivity finalScreen = Robolectric.buildActivity(FinalScreenActivity.class, next).setup().get();
        ImageView shown = (ImageView) finalScreen.findViewById(R.id.finalimage);
        // assertSame proves the final screen shows the Globals bitmap object itself rather than a
        // copy decoded from the path.
        assertSame(Globals.finalBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // without the folder nothing is saved and the final screen stays closed
        saved.delete();
        // The file goes first because File.delete removes only an empty directory.
        saved.getParentFile().delete();
        CameraPreview.saveButton.performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // The earlier intent was already taken by getNextStartedActivity, so null here means the
        // final screen was not started again.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void retryStartsOverAndBackConfirmsReturnToMainScreen() {
        CameraPreview.flashButton.performClick();
        shoot(Color.RED);
        shoot(Color.BLUE);
        CameraPreview.retryButton.performClick();
        assertFalse(CameraPreview.capturing);
        assertNull(CameraPreview.firstBitmap);
        assertEquals(View.VISIBLE, CameraPreview.captureButton.getVisibility());
        assertEquals(View.INVISIBLE, CameraPreview.saveLayout.getVisibility());
        assertEquals(CameraPreview.screenWidth / 2f, CameraPreview.dividerX, 0);
        assertFalse(CameraPreview.flashOn);
        CameraPreview.flashButton.performClick();
        assertTrue(CameraPreview.flashOn);

        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(FirstActivity1.class.getName(), main.getComponent().getClassName());
        // Exactly CLEAR_TASK plus NEW_TASK, so the main screen starts a fresh task with nothing
        // left under it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumsListSavedPicturesAndOpenTheTappedOne() {
        shoot(Color.RED);
        shoot(Color.BLUE);
        CameraPreview.saveButton.performClick();

        Albums albums = Robolectric.buildActivity(Albums.class).setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.albumgrid);
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick calls the grid's item click listener directly, without touch events.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("Albumsclick", false));

        // Cleared, so the final screen can show red only by decoding the file path that Albums
        // sent.
        Globals.finalBitmap = null;
        FinalScreenActivity finalScreen = Robolectric.buildActivity(FinalScreenActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) finalScreen.findViewById(R.id.finalimage)).getDrawable()).getBitmap();
        // Column 2 lies left of the divider, in the first, red shot.
        assertColour(Color.RED, pixel(shown, 2));
    }

    @Test
    public void albumsEmptyWithoutPictures() {
        // With the folder gone, listFiles gives null and Albums shows zero cells.
        new File(Environment.getExternalStorageDirectory(), "Photo Clone").delete();
        Albums albums = Robolectric.buildActivity(Albums.class).setup().get();
        assertEquals(0, ((GridView) albums.findViewById(R.id.albumgrid)).getAdapter().getCount());
    }
}
