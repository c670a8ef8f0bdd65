package com.calvelin.ty;

import android.graphics.drawable.Drawable;

/**
 * One launchable app in the app lists: its label, icon and package.
 */
public class AppInfo {
    final String label;
    final Drawable icon;
    final String packageName;

    /**
     * The lists always pass 0 for the third argument, which nothing reads.
     */
    AppInfo(String label, Drawable icon, int unused, String packageName) {
        this.label = label;
        this.icon = icon;
        // The adapter matches rows against the saved lists by package name; the label is only
        // shown.
        this.packageName = packageName;
    }
}
