/*
 * Base for screens that take a photo with the system camera: launchCameraIntent creates an output
 * file and asks a camera app to write the full image there, and onActivityResult hands that same
 * Uri to onImageAvailable. Failures reach onImageError as text. The target Uri is kept in saved
 * state so it survives the activity being recreated while the camera is open.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dd.chance.R;
import com.dd.chance.utils.FileUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CameraActivity extends BaseActivity {

  private final static int CODE_CAMERA_CAPTURE = 1000;

  private final static String STATE_FILE_URI = "STATE_FILE_URI";

  private Uri mFileUri;

  protected abstract void onImageAvailable(Uri uri);

  protected abstract void onImageError(String error);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mFileUri = savedInstanceState.getParcelable(STATE_FILE_URI);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(STATE_FILE_URI, mFileUri);
  }

  protected void launchCameraIntent() {
    mFileUri = createOutputMediaFileUri();

    if (getFileUri() == null) {
      String error = "Failed to create photo directory, your external storage is not available.";
      onImageError(error);
    } else {
      dispatchTakePictureIntent(getFileUri());
    }
  }

  private void dispatchTakePictureIntent(@NotNull Uri uri) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

    // resolveActivity is null when no installed app handles image capture.
    if (intent.resolveActivity(getPackageManager()) == null) {
      onImageError(getString(R.string.You_need_camera));
    } else {
      startActivityForResult(intent, CODE_CAMERA_CAPTURE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case CODE_CAMERA_CAPTURE:
          // The result intent is not read; with EXTRA_OUTPUT set, the photo is in the file this
          // Uri points to.
          onImageAvailable(getFileUri());
          break;
      }
    } else {
      // Any non-OK result clears the Uri, so getFileUri is null after a cancelled capture.
      mFileUri = null;
    }
  }

  @Nullable
  public Uri getFileUri() {
    return mFileUri;
  }

  @Nullable
  private Uri createOutputMediaFileUri() {
    File file = FileUtils.createOutputMediaFile(getApplicationContext());
    // Null when FileUtils could not create the file, which launchCameraIntent reports as an error.
    return file != null ? Uri.fromFile(file) : null;
  }
}
