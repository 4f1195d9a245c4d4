/*
 * Base for the app's screens: on create it paints the action bar in the theme colour, and it
 * exposes the theme and analytics objects held by ChanceApplication.
 */
package com.dd.chance.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.dd.chance.ChanceApplication;
import com.dd.chance.ChanceTheme;
import com.dd.chance.analytic.ChanceAnalytic;

public abstract class BaseActivity extends Activity {

  public Activity getActivity() {
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionbarTheme();
  }

  private void setActionbarTheme() {
    ActionBar actionBar = getActionBar();
    // Windows without an action bar return null here and are left alone.
    if (actionBar != null) {
      actionBar.setBackgroundDrawable(new ColorDrawable(getChanceTheme().getColor()));
    }
  }

  public ChanceTheme getChanceTheme() {
    // The cast throws ClassCastException unless the manifest's application class is
    // ChanceApplication.
    ChanceApplication application = (ChanceApplication) getApplication();
    return application.getChanceTheme();
  }

  public ChanceAnalytic getAnalytic() {
    ChanceApplication application = (ChanceApplication) getApplication();
    return application.getAnalytic();
  }
}
