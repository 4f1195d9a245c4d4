/*
 * Helpers for media file locations: a timestamped JPEG path in the app's external cache, asset
 * URIs, and conversion between avatar picture paths and their number. The avatar lookups read the
 * female or male path arrays from resources and match on the userpicN.png pattern, so
 * extractUserpicNumber and pathFromUserpicNumber depend on the same naming.
 */
package com.dd.chance.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dd.chance.R;
import com.dd.chance.data.Avatar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set of helper methods to work with files and URIs.
 *
 * @see android.net.Uri
 */

public class FileUtils {

    private static final String CACHE_FOLDER = "Pictures";

    /**
     * Returns null when external storage is not mounted or the folder cannot be created, and the
     * file itself is never created. Names have one-second resolution, so two calls within the same
     * second return the same path.
     */
    @Nullable
    public static File createOutputMediaFile(@NotNull Context context) {
        File mediaFile = null;
        String externalStorageState = Environment.getExternalStorageState();

        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File externalStorage = context.getExternalCacheDir();
            File mediaStorageDir = new File(externalStorage, CACHE_FOLDER);

            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    @NotNull
    public static Uri createAssetUri(@NotNull String path) {
        return Uri.parse("file:///android_asset/" + path);
    }

    /**
     * Takes the text between the first "userpic" and the first ".png", so avatars/userpic12.png
     * gives 12. Without both markers in that order, the result is wrong or substring throws
     * StringIndexOutOfBoundsException.
     */
    @NotNull
    public static String extractUserpicNumber(@NotNull String path) {
        String tag = "userpic";
        int start = path.indexOf(tag) + tag.length();
        int end = path.indexOf(".png");
        return path.substring(start, end);
    }

    @Nullable
    public static String pathFromUserpicNumber(@NotNull Avatar avatar, @NotNull Context context) {
        // A sex other than female or male keeps the empty array, so the method returns null. A
        // null sex makes the switch throw NullPointerException.
        String[] avatarArr = {};
        switch (avatar.getSex()) {
            case "female":
                avatarArr = context.getResources().getStringArray(R.array.female_avatar);
                break;
            case "male":
                avatarArr = context.getResources().getStringArray(R.array.male_avatar);
                break;
        }
        String userpicStr = String.format("userpic%s.png", avatar.getUserpic());
        for (String path : avatarArr) {
            // Matching uses contains, and the first array entry that contains the name wins.
            if (path.contains(userpicStr)) {
                return path;
            }
        }

        return null;
    }

}
