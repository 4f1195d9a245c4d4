/*
 * Sets up process-wide services when the app starts: the log tag, the request and socket
 * singletons, crash reporting, a theme colour and an analytics tracker. Activities reach the theme
 * and analytics through the two getters, which return what onCreate built.
 */
package com.dd.chance;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.dd.chance.analytic.ChanceAnalytic;
import com.dd.chance.http.RequestManager;
import com.dd.chance.http.socketio.SocketManager;
import com.dd.chance.utils.L;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class ChanceApplication extends Application {

  private ChanceAnalytic mAnalytic;

  private ChanceTheme mTheme;

  @Override
  public void onCreate() {
    super.onCreate();
    L.LOG_TAG = "chance";

    RequestManager.initializeInstance(this);
    SocketManager.initializeInstance(this);

    Bugsnag.register(this, getString(R.string.bugsnag_code));

    initTheme();
    initGoogleAnalytics();
  }

  private void initGoogleAnalytics() {
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    analytics.getLogger().setLogLevel(0);

    Tracker tracker = analytics.newTracker(getString(R.string.ga_key));
    mAnalytic = new ChanceAnalytic(tracker);
  }

  private void initTheme() {
    mTheme = new ChanceTheme();

    // A fresh coin flip on every process start, so the accent colour may switch between blue and
    // pink from one launch to the next.
    Random random = new Random();
    if (random.nextBoolean()) {
      mTheme.setColor(getResources().getColor(R.color.blue));
    } else {
      mTheme.setColor(getResources().getColor(R.color.pink));
    }
  }

  public ChanceAnalytic getAnalytic() {
    return mAnalytic;
  }

  public ChanceTheme getChanceTheme() {
    return mTheme;
  }
}
