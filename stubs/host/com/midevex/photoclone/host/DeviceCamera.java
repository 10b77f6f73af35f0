/*
 * Stand-in for the phone's camera device, a Robolectric shadow that robolectric.properties registers
 * for every run: a back camera (id 0) and a front camera (id 1) with their sensor orientations. Each
 * picture is a real JPEG, at the picture size of the camera's parameters, of the scene the camera is
 * pointed at, and its callback comes back through the main looper as on a device.
 */
package com.midevex.photoclone.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Camera count, facing and orientation are fixed by id, not read from hardware.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    /** What the cameras are pointed at: a colour that fills the picture. */
    public static int scene = Color.GRAY;

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInfo.orientation = cameraId == 0 ? 90 : 270;
    }

    /**
     * Calls only the jpeg callback; shutter and raw are ignored, though a device calls them when
     * given.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(scene);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jpeg.onPictureTaken(data, camera);
            }
        });
    }
}
