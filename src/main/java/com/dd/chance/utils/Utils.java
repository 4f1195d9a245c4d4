/*
 * Static helpers with no shared state. They format values that come from resources and the server,
 * and hand text to other apps through system choosers.
 */
package com.dd.chance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;

import com.dd.chance.R;

import org.jetbrains.annotations.NotNull;

public class Utils {

    /**
     * Where the server keeps the uploaded pictures, by filename: the stand-in server on this
     * machine.
     */
    private static final String IMAGE_URL = "http://127.0.0.1:3000/images/%s";

    /**
     * For example 0xFFFF8800 gives "#FF8800"; the alpha is dropped.
     */
    @NotNull
    public static String toHexColor(int color) {
        // The mask keeps the low 24 bits and %06X pads to six upper-case digits, so 0xFF0000FF
        // gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * The resource ids an array resource lists, such as the colours of R.array.avatar_color.
     */
    @NotNull
    public static int[] createIdArr(@NotNull Context context, int arrayRes) {
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[typedArray.length()];
        for (int i = 0; i < ids.length; i++) {
            // An entry that is not a resource reference yields 0, the default given here.
            ids[i] = typedArray.getResourceId(i, 0);
        }
        // The ids are copied out before the TypedArray is recycled, so the returned array stays
        // valid afterwards.
        typedArray.recycle();
        return ids;
    }

    public static void createShareIntent(@NotNull Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Tell_a_friend)));
    }

    public static void createEmailSupportIntent(@NotNull Activity activity) {
        // ACTION_SENDTO with a mailto: Uri offers only apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.support_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Feedback)));
    }

    @NotNull
    public static String createImageUrl(@NotNull String filename) {
        // The filename goes in as it is, with no URL encoding.
        return String.format(IMAGE_URL, filename);
    }
}
