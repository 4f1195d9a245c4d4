/*
 * Static bitmap helpers built on BitmapFactory: decoding from app assets, content URIs or file
 * paths with optional downsampling, scaling to fit a box, saving as JPEG, undoing EXIF rotation,
 * and tinting into an ImageView. The decode and save methods catch I/O failures, log them through
 * L.d, and return null or do nothing instead of throwing. The class keeps no state. rotateBitmap
 * depends on the private exifToDegrees mapping, and decodeUri and save share closeStream for
 * cleanup.
 */
package com.dd.chance.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set of helper methods to work with bitmaps.
 *
 * @see Bitmap
 */

public class BitmapUtils extends BitmapFactory {

    /**
     * Returns null if either argument is null, if the asset cannot be opened, or if decodeStream
     * cannot decode the data. Once the stream is opened, it is closed on every path.
     */
    @Nullable
    public static Bitmap decodeAsset(
            @Nullable Context context,
            @Nullable String filePath) {
        Bitmap bitmap = null;
        if (context == null || filePath == null) return bitmap;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath);
            bitmap = decodeStream(inputStream);
        } catch (IOException e) {
            L.d(e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    L.d(e.toString());
                }
            }
        }
        return bitmap;
    }

    /**
     * Opens fileUri through the ContentResolver rather than as a file path. A missing resource is
     * logged and gives null.
     */
    @Nullable
    public static Bitmap decodeUri(
            @Nullable Context context,
            @Nullable Uri fileUri) {
        Bitmap bitmap = null;
        if (context != null && fileUri != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(fileUri);
                bitmap = decodeStream(is);
            } catch (FileNotFoundException e) {
                L.d(e.toString());
            } finally {
                closeStream(is);
            }
        }
        return bitmap;
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, and the second decodes the pixels
     * with the computed sample size. If both limits are 0 or less, options stay null and the file
     * decodes at full size. The factor is an integer floor, and the decoder may round it down to a
     * power of two, so the result can still exceed the limits. For example, a width of 2500 with a
     * limit of 1000 gives 2 and a bitmap 1250 wide.
     */
    @Nullable
    public static Bitmap decodeFile(
            @NotNull String path,
            int maxWidth,
            int maxHeight) {
        BitmapFactory.Options options = null;
        if (maxWidth > 0 || maxHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeFile(path, options);

            int photoW = options.outWidth;
            int photoH = options.outHeight;

            L.d(String.format("Original image size: %d x %d", photoW, photoH));

            // Integer ratio of original to limit, taking the larger axis. Example: 4000x3000 with
            // limits 1000x1000 gives max(4, 3) = 4. A limit of 0 leaves its axis out. Values of 1
            // or less decode at full size.
            options.inSampleSize = Math.max(maxWidth > 0 ? photoW / maxWidth : 0,
                    maxHeight > 0 ? photoH / maxHeight : 0);
            L.d(String.format("Scale Factor: %d", options.inSampleSize));

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
        }
        return decodeFile(path, options);
    }

    /**
     * Decodes only the header, so the returned options hold outWidth, outHeight and outMimeType
     * without allocating pixels. For a file that cannot be read, outWidth and outHeight are -1.
     */
    @Nullable
    public static BitmapFactory.Options decodeFileOptions(@NotNull String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        return options;
    }

    /**
     * Scales by the side furthest over its limit and keeps the aspect ratio. Example: 2000x1000
     * with limits 500x500 gives a factor of 4 and a 500x250 result. Returns the same instance when
     * it already fits.
     */
    @Nullable
    public static Bitmap scale(@NotNull Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap scaleBitmap = bitmap;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        L.d(String.format("Original image size: %d x %d", bitmapWidth, bitmapHeight));

        // Both limits must be positive for the float ratios below to be finite.
        if (bitmapWidth > maxWidth || bitmapHeight > maxHeight) {
            float scaledWidth = maxWidth;
            float scaledHeight = maxHeight;

            // Picks the axis whose ratio is larger. A tie goes to the height branch: 1000x1000
            // with limits 500x500 gives 2 on both axes and scales by height to 500x500.
            if (bitmapWidth / scaledWidth > bitmapHeight / scaledHeight) {
                float scaleFactor = bitmapWidth / scaledWidth;
                scaledHeight = bitmapHeight / scaleFactor;
            } else {
                float scaleFactor = bitmapHeight / scaledHeight;
                scaledWidth = bitmapWidth / scaleFactor;
            }

            L.d(String.format("Scaled image size: %.0f x %.0f", scaledWidth, scaledHeight));

            // The int casts truncate the float sizes, so 333.9 becomes 333. The last argument
            // turns on filtering for smoother scaling.
            scaleBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) scaledWidth,
                    (int) scaledHeight,
                    true);
        }
        return scaleBitmap;
    }

    /**
     * Treats fileUri.getPath() as a filesystem path, deletes any file already there, and writes
     * the bitmap as JPEG at quality 90. Failures are logged and swallowed, so the caller gets no
     * signal that writing failed.
     */
    public static void save(@Nullable Bitmap bitmap, @Nullable Uri fileUri) {
        if (fileUri != null && bitmap != null) {
            File file = new File(fileUri.getPath());
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                L.d(e.toString());
            } finally {
                closeStream(out);
            }
        }
    }

    /**
     * Reads the EXIF orientation from the file at fileUri's path and returns a bitmap rotated by
     * the matching angle. If EXIF cannot be read, the identity matrix is kept. With
     * ORIENTATION_ROTATE_90, a 400x300 bitmap comes back as 300x400.
     */
    @NotNull
    public static Bitmap rotateBitmap(@NotNull Uri fileUri, @NotNull Bitmap bitmap) {
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(fileUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            int rotationInDegrees = exifToDegrees(orientation);

            if (orientation != 0) {
                matrix.preRotate(rotationInDegrees);
            }

        } catch (IOException e) {
            L.d(e.toString());
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps only the three pure rotation values. Normal, undefined, flipped and transposed
     * orientations all give 0, so mirroring is not undone.
     */
    private static int exifToDegrees(int exifOrientation) {
        int degrees;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;

            default:
                degrees = 0;
                break;
        }
        return degrees;
    }

    /**
     * Accepts null and logs a failing close rather than throwing, so the close cannot replace a
     * result that has already been produced.
     */
    private static void closeStream(@Nullable Closeable is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                L.d(e.toString());
            }
        }
    }

    /**
     * Copies the source into a mutable ARGB_8888 bitmap and hands that copy to image. It then
     * redraws the copy onto itself through an SRC_IN filter, so every non-transparent pixel takes
     * color while keeping its alpha. The source bitmap is left unchanged, and the tint is applied
     * to the same instance the view already holds.
     */
    public static void changeColor(Bitmap sourceBitmap, ImageView image, int color) {
        Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();

        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        image.setImageBitmap(resultBitmap);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0.0f, 0.0f, paint);
    }
}
