/*
 * Static fields, so their contents outlive each activity; the tests clear the three lists before
 * each run.
 */
package com.midevex.photoclone;

import com.midevex.photoclone.util.AppInfo;

import java.util.ArrayList;

/**
 * The promoted apps of the three catalogs and the screen size, shared by the screens.
 */
public class AppData {
    public static ArrayList<AppInfo> popularApps = new ArrayList<>();
    public static ArrayList<AppInfo> newApps = new ArrayList<>();
    public static ArrayList<AppInfo> undownloadedApps = new ArrayList<>();
    /**
     * Albums sizes its cells from this; it stays 0 until something assigns it.
     */
    public static int screenWidth;
    public static int screenHeight;
}
