/*
 * Robolectric tests of the launch path and of FirstActivity1: the permission request, the
 * promoted-app lists fetched over HTTP from CatalogServer, the row of apps and taps on it, the
 * menu online and offline, and the exit dialog. Online, the main screen loads the catalog in the
 * background, so startMainScreen waits until the lists are filled. Offline tests cut the network
 * first, and install registers packages on the device to show that installed apps are filtered
 * out. CameraScreenTest also uses the static helpers.
 */
package com.midevex.photoclone;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midevex.photoclone.host.CatalogServer;
import com.midevex.photoclone.util.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private HttpServer catalog;

    @Before
    public void setUp() throws Exception {
        // The AppData lists are static and would otherwise keep the previous test's apps.
        AppData.popularApps.clear();
        AppData.undownloadedApps.clear();
        AppData.newApps.clear();
        grantPermissions();
        // Listens on loopback at a free port and points the JVM's HTTP proxy at it, so the app's
        // catalog requests land there.
        catalog = CatalogServer.start();
    }

    @After
    public void tearDown() {
        catalog.stop(0);
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, and idles the main looper after each sleep so
     * that work posted to it from other threads runs. On timeout it just returns and leaves the
     * failure to the asserts.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void grantPermissions() {
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes ConnectionDetector report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * A bare PackageInfo is enough for the package manager to list the package as installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityController<FirstActivity1> startMainScreen() throws Exception {
        ActivityController<FirstActivity1> controller = Robolectric.buildActivity(FirstActivity1.class).setup();
        // The screen loads anything only when it is online, and three entries in newApps are taken
        // as the end of the load.
        if (controller.get().hasInternet) {
            waitFor(() -> AppData.newApps.size() == 3);
        }
        return controller;
    }

    private static ArrayList<String> names(ArrayList<AppInfo> apps) {
        ArrayList<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getAppName());
        }
        return names;
    }

    /**
     * Dispatches a real DOWN and UP through the root at the view's centre, in window coordinates,
     * so the RecyclerView's touch listener and its gesture detector see a tap, which performClick
     * would bypass. The 50 ms between them stays well under the long-press timeout.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsFromLauncherToMainScreen() {
        Application application = getApplication();
        assertTrue(application instanceof Myapplication);
        // The manifest's launcher entry must resolve to SpalshActivity.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SpalshActivity.class.getName(), launch.getComponent().getClassName());

        SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class, launch).setup().get();
        // The splash finishes itself, and its next intent is used to build the main screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        FirstActivity1 main = Robolectric.buildActivity(FirstActivity1.class, next).setup().get();

        assertEquals("Photo Clone", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.setwallpaper).performClick();
        assertEquals(CameraPreview.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asksForPermissionsAndExplainsRefusal() throws Exception {
        shadowOf(getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FirstActivity1 main = startMainScreen().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));

        // Storage is denied while the rationale flag is set, so the screen shows a toast and a
        // dialog, and the dialog's positive button asks again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object with the same code 200 proves the permissions were requested a
        // second time.
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void showsUpdateCatalogLessInstalledAppsAndOpensTappedOne() throws Exception {
        // Installed before the screen starts, so Mirror Cam is dropped. The resume test shows the
        // full undownloaded list is Photo Frames, Color Splash, Mirror Cam and Collage Maker, and
        // the three left keep that order.
        install("com.example.mirrorcam");
        FirstActivity1 main = startMainScreen().get();

        assertEquals(Arrays.asList("Sketch Pad", "Sound Board", "Word Grid", "Star Map", "Step Counter"), names(AppData.popularApps));
        assertEquals(Arrays.asList("Photo Frames", "Color Splash", "Collage Maker"), names(AppData.undownloadedApps));
        assertEquals(Arrays.asList("Face Swap", "Blur Editor", "Text On Photo"), names(AppData.newApps));
        assertEquals(View.VISIBLE, main.findViewById(R.id.moreAppLayout).getVisibility());

        RecyclerView row = (RecyclerView) main.findViewById(R.id.app_recyclerview);
        // One child for each remaining undownloaded app.
        assertEquals(3, row.getChildCount());
        // Child 1 is Color Splash, so its store page opens.
        tap(row.getChildAt(1));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.colorsplash", store.getDataString());
    }

    @Test
    public void offlineLoadsNothing() throws Exception {
        goOffline();
        FirstActivity1 main = startMainScreen().get();
        // The sleep and idle give a load that should not happen the time to show up.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppData.popularApps.isEmpty());
        assertTrue(AppData.undownloadedApps.isEmpty());
        // With nothing loaded, the more-apps section is removed from the layout, not just hidden.
        assertEquals(View.GONE, main.findViewById(R.id.moreAppLayout).getVisibility());
    }

    @Test
    public void comingBackDropsAppsInstalledMeanwhile() throws Exception {
        ActivityController<FirstActivity1> controller = startMainScreen();
        RecyclerView row = (RecyclerView) controller.get().findViewById(R.id.app_recyclerview);
        // With nothing installed, all four undownloaded apps are shown, Mirror Cam included.
        assertEquals(4, row.getAdapter().getItemCount());

        controller.pause().stop();
        install("com.example.photoframes");
        // Going through restart and resume makes the screen check installed packages again, so
        // Photo Frames, installed while the screen was stopped, drops out.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Color Splash", "Mirror Cam", "Collage Maker"), names(AppData.undownloadedApps));
        assertEquals(3, row.getChildCount());
    }

    @Test
    public void menuOpensAlbumsAndStoreOnline() throws Exception {
        FirstActivity1 main = startMainScreen().get();
        // clickMenuItem runs the activity's menu handling as a tap on that item would.
        shadowOf(main).clickMenuItem(R.id.action_albums);
        assertEquals(Albums.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.moreapps);
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.like);
        assertEquals("market://details?id=com.midevex.photoclone", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuShowsNoInternetDialogOffline() throws Exception {
        goOffline();
        FirstActivity1 main = startMainScreen().get();
        // Offline, both store items show the same no-internet dialog and start nothing.
        for (int item : new int[]{R.id.moreapps, R.id.like}) {
            shadowOf(main).clickMenuItem(item);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("Sorry No Internet Connection please try again later", message(ShadowDialog.getLatestDialog()));
        }
    }

    @Test
    public void backOnlineShowsExitDialogWithPopularApps() throws Exception {
        FirstActivity1 main = startMainScreen().get();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog shows popularApps in order, so the fourth slot holds Star Map and the
        // second image opens Sound Board.
        assertEquals("Sketch Pad", ((TextView) exit.findViewById(R.id.firstText)).getText().toString());
        assertEquals("Star Map", ((TextView) exit.findViewById(R.id.fourthText)).getText().toString());
        exit.findViewById(R.id.secondImage).performClick();
        assertEquals("market://details?id=com.example.soundboard", shadowOf(main).getNextStartedActivity().getDataString());

        exit.findViewById(R.id.cancelImage).performClick();
        // Cancel closes the dialog and keeps the activity running.
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOfflineEndsAtOnce() throws Exception {
        goOffline();
        FirstActivity1 main = startMainScreen().get();
        main.onBackPressed();
        // Offline, no dialog is shown and back finishes the activity at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
