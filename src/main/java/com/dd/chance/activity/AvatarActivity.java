package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dd.chance.R;

import org.jetbrains.annotations.NotNull;

/**
 * Hosts the avatar grid for a user who changes the avatar. The grid starts AvatarDetailActivity,
 * and its OK is passed back up under the same request code.
 */
public class AvatarActivity extends BaseActivity {

  /**
   * Equal to AvatarDetailActivity's: on first run the grid inside ChanceActivity starts
   * AvatarDetailActivity directly, and ChanceActivity handles both results with one check.
   */
  public static final int REQUEST_CODE = AvatarDetailActivity.REQUEST_CODE;

  public static void start(@NotNull Activity activity) {
    activity.startActivityForResult(new Intent(activity, AvatarActivity.class), REQUEST_CODE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_avatar);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == AvatarDetailActivity.REQUEST_CODE && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }
}
