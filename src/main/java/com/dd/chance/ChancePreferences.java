/*
 * Keeps the current user as a single JSON string in a private preferences file. getUser parses a
 * new object on each call and falls back to an empty User, so it never returns null, and edits
 * persist only once passed to setUser.
 */
package com.dd.chance;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.chance.data.User;

import org.jetbrains.annotations.NotNull;

public class ChancePreferences {

  private static final String PREF_NAME = "pref.chance";
  private static final String USER = "USER";

  private Context mContext;

  public ChancePreferences(Context context) {
    mContext = context;
  }

  private SharedPreferences preferences() {
    return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  @NotNull
  public User getUser() {
    User user;

    String userJson = preferences().getString(USER, null);
    if (userJson != null) {
      user = User.fromJson(userJson);
    } else {
      user = new User();
    }

    return user;
  }

  public void setUser(@NotNull User user) {
    // commit writes synchronously on the calling thread.
    preferences().edit().putString(USER, user.toJson()).commit();
  }
}
