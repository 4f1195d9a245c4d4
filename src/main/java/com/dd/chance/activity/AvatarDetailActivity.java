/*
 * Previews one avatar picture over a coloured oval and lets the user accept it. Accepting writes
 * the colour and picture number into the stored user; a user with a valid id then returns
 * RESULT_OK at once, otherwise ProfileDetailActivity opens and its OK result is passed back to
 * this screen's caller.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.User;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.Utils;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

public class AvatarDetailActivity extends BaseActivity implements View.OnClickListener {

  public static int REQUEST_CODE = 1000;
  public static final String EXTRAS_AVATAR = "EXTRAS_AVATAR";
  public static final String EXTRAS_COLOR = "EXTRAS_COLOR";

  /**
   * Both extras are required: getColor and getAvatarPath read them through getExtras, which is
   * null when the activity was started with no extras.
   */
  public static void start(@NotNull Activity activity, String avatar, int color) {
    Intent intent = new Intent(activity, AvatarDetailActivity.class);
    intent.putExtra(EXTRAS_AVATAR, avatar);
    intent.putExtra(EXTRAS_COLOR, color);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_avatar_detail);
    initView();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Only an OK from the profile screen closes this one; if the user backs out there, this
      // preview stays open.
      if (requestCode == ProfileDetailActivity.REQUEST_CODE) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    }
  }

  private void initView() {
    ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
    ShapeDrawable shapeDrawable = new ShapeDrawable();
    shapeDrawable.setShape(new OvalShape());
    shapeDrawable.getPaint().setColor(getColor());
    // The oval in the chosen colour is the view's background, and the picture is drawn over it.
    imgPhoto.setBackgroundDrawable(shapeDrawable);

    // The avatar extra is turned into a Uri by FileUtils and loaded asynchronously by Picasso.
    Uri uri = FileUtils.createAssetUri(getAvatarPath());
    Picasso.with(getApplicationContext()).load(uri).into(imgPhoto);

    findViewById(R.id.txtCancel).setOnClickListener(this);
    findViewById(R.id.txtSet).setOnClickListener(this);
  }

  private int getColor() {
    return getIntent().getExtras().getInt(EXTRAS_COLOR);
  }

  private String getAvatarPath() {
    return getIntent().getExtras().getString(EXTRAS_AVATAR);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtCancel:
        finish();
        break;
      case R.id.txtSet:
        onSetClicked();
        break;
    }
  }

  private void onSetClicked() {
    // save user data
    saveUserData();

    ChancePreferences preferences = new ChancePreferences(getApplicationContext());
    User user = preferences.getUser();
    // The user is read back after saving, so the id check sees the same record that was just
    // written.
    if (user.hasValidId()) {
      setResult(Activity.RESULT_OK);
      finish();
    } else {
      ProfileDetailActivity.start(this, getAvatarPath(), getColor());
    }
  }

  private void saveUserData() {
    ChancePreferences preferences = new ChancePreferences(getApplicationContext());
    User user = preferences.getUser();
    // The colour int is stored as a hex string and the picture number is parsed out of the path;
    // the user is then written back whole because getUser hands out a parsed copy.
    Avatar avatar = user.getAvatar();
    avatar.setColor(Utils.toHexColor(getColor()));
    avatar.setUserpic(FileUtils.extractUserpicNumber(getAvatarPath()));
    preferences.setUser(user);
  }
}
