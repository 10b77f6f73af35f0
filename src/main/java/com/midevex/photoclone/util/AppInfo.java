/*
 * A plain bean: each field stays null until its setter runs, and the getters hand back exactly
 * what was set, with no checks.
 */
package com.midevex.photoclone.util;

/**
 * A promoted app from the online catalog: its name, store link and icon address.
 */
public class AppInfo {
    private String appName;
    private String appUrl;
    private String imgUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
