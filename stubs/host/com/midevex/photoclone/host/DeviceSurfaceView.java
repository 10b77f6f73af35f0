/*
 * Stand-in for the phone's display surfaces, a Robolectric shadow that robolectric.properties registers
 * for every run: as on a device, a SurfaceView's surface is created once the view is attached to a
 * window, and its holder's callbacks hear of it (Robolectric's own holder never calls them).
 */
package com.midevex.photoclone.host;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Each attach announces a surface of 0 by 0, where a device gives its real size.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {

    @Implementation
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 0, 0);
    }
}
