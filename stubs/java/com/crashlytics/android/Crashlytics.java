/*
 * Stand-in for Crashlytics/Fabric, which no registry here serves: only the members the app calls.
 * There is nothing to report crashes to.
 */
package com.crashlytics.android;

/**
 * Empty class, no reporting.
 */
public class Crashlytics {
}
