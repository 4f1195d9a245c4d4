/*
 * Opens the camera when the screen first starts, then shows the captured photo and lets the user
 * send or cancel it. After a good capture it scales, rotates and overwrites the photo file on a
 * background thread, then loads it into the preview; Send returns the file Uri under EXTRAS_URI
 * with RESULT_OK.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.chance.R;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.utils.DeviceUtils;
import com.dd.chance.utils.ToastFactory;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

public class CameraPreviewActivity extends CameraActivity implements View.OnClickListener {

  public static final String EXTRAS_URI = "EXTRAS_URI";

  private int mImageMaxWidth;

  private ImageView mImgPhoto;

  public static void startThisActivity(@NotNull Activity activity, int requestCode) {
    Intent intent = new Intent(activity, CameraPreviewActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Screen width bounds both sides: on a 1080-pixel-wide display the photo is decoded and scaled
    // with 1080 as both width and height limit, then shown as a 1080-pixel center-cropped square.
    mImageMaxWidth = DeviceUtils.getDisplayWidth(getApplicationContext());

    // The camera opens right away, once: a recreated screen keeps the photo it was taking. The
    // layout beneath it shows the result when the user comes back.
    if (savedInstanceState == null) {
      launchCameraIntent();
    }

    setContentView(R.layout.ac_preview);
    initView();
  }

  private void initView() {
    mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);

    TextView txtSend = (TextView) findViewById(R.id.txtSend);
    txtSend.setTextColor(getChanceTheme().getColor());
    txtSend.setOnClickListener(this);

    TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
    txtCancel.setTextColor(getChanceTheme().getColor());
    txtCancel.setOnClickListener(this);
  }

  @Override
  protected void onImageAvailable(final Uri uri) {
    // Decoding and saving run on a new plain thread, off the main thread; the result reaches the
    // view only through runOnUiThread.
    Thread thread = new Thread(new Runnable() {
      public void run() {
        saveImage(uri);
      }
    });

    thread.start();
  }

  private void saveImage(final Uri uri) {
    Bitmap bitmap = BitmapUtils.decodeFile(uri.getPath(), mImageMaxWidth, mImageMaxWidth);
    // A failed decode or scale leaves the file untouched and the preview empty, with no error
    // shown.
    if (bitmap != null) {
      bitmap = BitmapUtils.scale(bitmap, mImageMaxWidth, mImageMaxWidth);
      if (bitmap != null) {
        bitmap = BitmapUtils.rotateBitmap(uri, bitmap);
        // The processed bitmap overwrites the captured file, so the Uri that Send returns points
        // to the scaled, rotated image; the bitmap can be recycled because Picasso reloads from
        // the file.
        BitmapUtils.save(bitmap, uri);
        bitmap.recycle();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Picasso.with(getApplicationContext()).
                load(uri).
                resize(mImageMaxWidth, mImageMaxWidth).
                centerCrop().
                into(mImgPhoto);
          }
        });
      }
    }
  }

  @Override
  protected void onImageError(String error) {
    ToastFactory.message(getApplicationContext(), error);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtCancel:
        finish();
        break;
      case R.id.txtSend:
        onSendClicked();
        break;
    }
  }

  private void onSendClicked() {
    // Null when the capture was cancelled or no file could be created.
    if (getFileUri() == null) {
      ToastFactory.message(getApplicationContext(), getString(R.string.You_need_to_take_a_photo));
    } else {
      Intent data = new Intent();
      data.putExtra(EXTRAS_URI, getFileUri());
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }
}
