/*
 * Stateless helpers that read device facts from a Context. They cover display size from the
 * WindowManager's default display, the app's memory class from ActivityManager, action bar and
 * status bar heights from resources and density, and a random hex identifier.
 */
package com.dd.chance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.dd.chance.R;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Set of helper methods to get device information.
 */

public final class DeviceUtils {

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Pixel size as reported by Display.getSize, which can leave out system decorations such as
     * the navigation bar.
     */
    public static int getDisplayWidth(Context context) {
        Display display = getDisplay(context);
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getDisplayHeight(Context context) {
        Display display = getDisplay(context);
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Returns the per-app heap limit in megabytes, not the memory currently free on the device.
     */
    public static int getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    public static int getActionBarHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.actionbar_height);
    }

    /**
     * Scales a fixed 25dp base by density and rounds up. For example, density 2.75 gives
     * ceil(68.75) = 69 px. The actual system bar height is not queried.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeightMDPI = 25;
        return (int) Math.ceil(statusBarHeightMDPI * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives a 32-character lowercase hex string, which is the 36-character UUID text with its four
     * hyphens removed.
     */
    @NotNull
    public static String randomUUID() {
        UUID uuid = UUID.randomUUID();
        String uuidString = uuid.toString();
        return uuidString.replaceAll("-","");
    }
}
