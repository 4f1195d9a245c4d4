/*
 * Main screen: shows ChanceFragment when the stored user has a valid id and SelectAvatarFragment
 * otherwise. After the avatar or profile screen returns OK, it registers the stored user with the
 * server, then fetches that user by the returned id and stores the server copy; a failed
 * registration opens a user-exists dialog whose positive button clears the id and rebuilds the
 * screen. On destroy it tells the socket server it is leaving and disconnects.
 */
package com.dd.chance.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.User;
import com.dd.chance.fragment.ChanceFragment;
import com.dd.chance.fragment.SelectAvatarFragment;
import com.dd.chance.fragment.dialog.AlertFragmentDialog;
import com.dd.chance.fragment.dialog.DialogManager;
import com.dd.chance.http.request.GetUserRequest;
import com.dd.chance.http.request.NewUserRequest;
import com.dd.chance.http.socketio.SocketManager;
import com.dd.chance.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChanceActivity extends BaseFragmentActivity implements View.OnClickListener, AlertFragmentDialog.Listener {

  /**
   * Only ChanceFragment is added under this tag, so finding it shows whether that fragment is on
   * screen; SelectAvatarFragment goes in untagged.
   */
  private static final String TAG_AVATAR_SELECTED = "TAG_AVATAR_SELECTED";

  private ChancePreferences mPreferences;

  public static void start(@NotNull Context context) {
    context.startActivity(new Intent(context, ChanceActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_chance);
    mPreferences = new ChancePreferences(getApplicationContext());

    initView();
  }

  @Override
  protected void onDestroy() {
    // The exit event is emitted before disconnecting so it goes out on the still-open socket.
    SocketManager.instance().emmit("want_exit");
    SocketManager.instance().disconnect();
    super.onDestroy();
  }

  private void doNewUserRequest() {
    NewUserRequest newUserRequest = new NewUserRequest(getApplicationContext());

    ChancePreferences preferences = new ChancePreferences(getApplicationContext());
    User user = preferences.getUser();

    newUserRequest.run(user, new NewUserRequest.Listener() {
      @Override
      public void onFailure() {
        showUserExistDialog();
      }

      @Override
      public void onResponse(@Nullable User response) {
        // A failed request and a null response both end in the user-exists dialog; only a returned
        // user leads on to the fetch by id.
        if (response != null) {
          doGetUserRequest(response.getId());
        } else {
          showUserExistDialog();
        }
      }
    });
  }

  private void showUserExistDialog() {
    DialogManager.showUserExistFragment(this);
  }

  private void doGetUserRequest(@NotNull String userId) {
    GetUserRequest getUserRequest = new GetUserRequest(getApplicationContext());

    getUserRequest.run(userId, new GetUserRequest.Listener() {
      // A failed fetch is ignored, and the stored user stays as the avatar and profile screens
      // saved it.
      @Override
      public void onFailure() {
      }

      @Override
      public void onResponse(@Nullable User user) {
        if (user != null) {
          // The server copy replaces the stored user, including whatever id it carries.
          mPreferences.setUser(user);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == AvatarActivity.REQUEST_CODE) {
        // Both requests are asynchronous, so the fragment update just after runs on the locally
        // saved user, before any server reply arrives.
        doNewUserRequest();
        onAvatarChanged();
        sendAvatarAnalytic();
      } else if (requestCode == ProfileDetailActivity.REQUEST_CODE) {
        doNewUserRequest();
        onUsernameChanged();
      }
    }
  }

  private void sendAvatarAnalytic() {
    ChancePreferences preferences = new ChancePreferences(getApplicationContext());
    User user = preferences.getUser();
    Avatar avatar = user.getAvatar();
    // Three Avatar events: the sex as is, then the stored colour and picture number after a
    // prefix, so picture number 3 is sent as Userpic 3.
    getAnalytic().sendEvent("Avatar", avatar.getSex());
    getAnalytic().sendEvent("Avatar", String.format("Color %s", avatar.getColor()));
    getAnalytic().sendEvent("Avatar", String.format("Userpic %s", avatar.getUserpic()));
  }

  private void onUsernameChanged() {
    Fragment fragment = getFragmentManager().findFragmentByTag(TAG_AVATAR_SELECTED);
    // If the tagged fragment is absent, for example while SelectAvatarFragment shows,
    // ChanceFragment replaces it; otherwise the existing one refreshes its view.
    if (fragment == null) {
      replaceFragment(ChanceFragment.newInstance(), TAG_AVATAR_SELECTED);
    } else {
      ChanceFragment avatarFragment = (ChanceFragment) fragment;
      avatarFragment.updateNicknameView();
    }
  }

  private void onAvatarChanged() {
    Fragment fragment = getFragmentManager().findFragmentByTag(TAG_AVATAR_SELECTED);
    if (fragment == null) {
      replaceFragment(ChanceFragment.newInstance(), TAG_AVATAR_SELECTED);
    } else {
      ChanceFragment avatarFragment = (ChanceFragment) fragment;
      avatarFragment.updateAvatarView();
    }
  }

  private void initView() {
    ChancePreferences preferences = new ChancePreferences(getApplicationContext());
    User user = preferences.getUser();

    if (user.hasValidId()) {
      replaceFragment(ChanceFragment.newInstance(), TAG_AVATAR_SELECTED);
    } else {
      replaceFragment(SelectAvatarFragment.newInstance(), null);
    }

    findViewById(R.id.txtTellFriend).setOnClickListener(this);
    findViewById(R.id.txtFeedback).setOnClickListener(this);
  }

  private void replaceFragment(@NotNull Fragment fragment, @Nullable String tag) {
    FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragmentHolder, fragment, tag);
    // Goes through BaseFragmentActivity.commit, because onActivityResult can run before
    // onPostResume re-enables commits, and then the replacement is queued until the screen
    // resumes.
    commit(transaction);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtTellFriend:
        Utils.createShareIntent(getActivity());
        break;
      case R.id.txtFeedback:
        Utils.createEmailSupportIntent(getActivity());
        break;
    }
  }

  @Override
  public void onPositiveButtonClicked(int dialogId) {
    if (dialogId == DialogManager.ID_USER_EXIST) {
      // getUser() returns a fresh copy, so the cleared id has to be stored back
      User user = mPreferences.getUser();
      user.setId(null);
      mPreferences.setUser(user);
      // Re-runs the fragment choice with the cleared id and sets the footer listeners again.
      initView();
    }
  }

  @Override
  public void onNegativeButtonClicked(int dialogId) {
  }
}
