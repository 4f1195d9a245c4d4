/*
 * Lets the user pick a gallery image, saves a downscaled, rotated copy on a background thread,
 * previews it, and returns the copy's uri to the caller under EXTRAS_URI. The pick result is
 * turned into a file path through the MediaStore DATA column. saveImage then decodes, scales,
 * rotates and saves the image. It posts displayImage, which sets mOutputUri on the UI thread.
 * mOutputUri is kept in the instance state and gates Send.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.chance.R;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.utils.DeviceUtils;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.ToastFactory;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GalleryPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result key for the saved copy; ChatActivity reads it in its onActivityResult.
     */
    public static final String EXTRAS_URI = "EXTRAS_URI";
    private ImageView mImgPhoto;
    private Uri mOutputUri;
    /**
     * Display width in pixels, used as both the width and the height bound; a 1080 px screen gives
     * a 1080×1080 box for decoding, scaling and the preview.
     */
    private int mImageMaxWidth;

    /**
     * Used only for this activity's own picker result.
     */
    private static final int REQUEST_CODE_PICK = 1000;

    private static final String STATE_OUTPUT_URI = "STATE_OUTPUT_URI";

    /**
     * The caller's request code comes back unchanged in the caller's onActivityResult.
     */
    public static void startThisActivity(@NotNull Activity activity, int requestCode) {
        final Intent intent = new Intent(activity, GalleryPreviewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageMaxWidth = DeviceUtils.getDisplayWidth(getApplicationContext());
        // The picker launches before the layout is set, once: a recreated screen keeps the copy it
        // made. If no gallery app handles ACTION_PICK, only a toast is shown and the empty preview
        // stays.
        if (savedInstanceState == null) {
            launchGalleryIntent();
        } else {
            mOutputUri = savedInstanceState.getParcelable(STATE_OUTPUT_URI);
        }
        setContentView(R.layout.ac_preview);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null if nothing was saved yet; onCreate restores it.
        outState.putParcelable(STATE_OUTPUT_URI, mOutputUri);
    }

    private void launchGalleryIntent() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastFactory.message(getApplicationContext(), getString(R.string.You_need_gallery));
        } else {
            startActivityForResult(intent, REQUEST_CODE_PICK);
        }
    }

    private void initView() {
        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        final TextView txtSend = (TextView) findViewById(R.id.txtSend);
        txtSend.setTextColor(getChanceTheme().getColor());
        txtSend.setOnClickListener(this);

        final TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtCancel.setTextColor(getChanceTheme().getColor());
        txtCancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK) {

                final Uri selectedImage = data.getData();
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // A provider with no cursor, no row or no such column gives that toast too.
                final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // moveToFirst is false for an empty cursor.
                final boolean hasRow = cursor != null && cursor.moveToFirst();

                // getColumnIndex gives -1 when the provider lacks the DATA column.
                final int columnIndex = hasRow ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                final String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

                if (picturePath == null) {
                    ToastFactory.message(getApplicationContext(), getString(R.string.This_image_not_available));
                } else {
                    final File src = new File(picturePath);
                    onImageAvailable(Uri.fromFile(src));
                }

                // Closed whether or not a path was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    protected void onImageAvailable(final Uri uri) {
        // Decoding and saving run on a new thread, so the UI thread is free; results come back
        // through runOnUiThread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(uri);
            }
        });
        thread.start();
    }

    private void saveImage(final Uri uri) {
        // The output file is created first; if it cannot be, the error is shown and nothing is
        // decoded.
        final Uri outputUri = createOutputMediaFileUri();
        if (outputUri == null) {
            onImageError("Failed to create photo directory, your external storage is not available.");
            return;
        }

        // Decoding is bounded by mImageMaxWidth in both directions, then scaled to the same bound.
        Bitmap scaledBitmap = BitmapUtils.decodeFile(uri.getPath(), mImageMaxWidth, mImageMaxWidth);
        if (scaledBitmap != null) {

            scaledBitmap = BitmapUtils.scale(scaledBitmap, mImageMaxWidth, mImageMaxWidth);
            if (scaledBitmap != null) {

                scaledBitmap = BitmapUtils.rotateBitmap(uri, scaledBitmap);

                BitmapUtils.save(scaledBitmap, outputUri);
                // The saved file is what gets displayed and returned, so the bitmap is not needed
                // after saving.
                scaledBitmap.recycle();

                displayImage(outputUri);
            }
        } else {
            onImageError(getString(R.string.This_image_not_available));
        }
    }

    private void displayImage(final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Send returns the copy only from here on, once it is saved whole.
                mOutputUri = uri;
                // centerCrop fills the square preview box, trimming the longer side.
                Picasso.with(getApplicationContext()).load(uri).resize(mImageMaxWidth, mImageMaxWidth).centerCrop().into(mImgPhoto);
            }
        });
    }

    @Nullable
    private Uri createOutputMediaFileUri() {
        final File mediaFile = FileUtils.createOutputMediaFile(getApplicationContext());
        return mediaFile != null ? Uri.fromFile(mediaFile) : null;
    }

    /**
     * Callers run on the background thread, so the toast is posted to the UI thread.
     */
    private void onImageError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastFactory.message(getApplicationContext(), errorMessage);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                // Finishing without setResult returns RESULT_CANCELED, which ChatActivity ignores.
                finish();
                break;

            case R.id.txtSend:
                onSendClicked();
                break;
        }
    }

    private void onSendClicked() {
        // Send stays blocked until the saved copy is shown.
        if (mOutputUri == null) {
            ToastFactory.message(getApplicationContext(), getString(R.string.You_need_to_select_a_photo));
        }
        else {
            final Intent data = new Intent();
            data.putExtra(EXTRAS_URI, mOutputUri);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
