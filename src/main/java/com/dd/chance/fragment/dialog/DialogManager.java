/*
 * Static helpers that create a dialog fragment and add it to the activity's fragment manager, with
 * no container and no tag. Committing is left to the activity's commit method. The three alert
 * helpers use the app name as title and a string resource as message. Each passes one of the ids
 * below, which returns in AlertFragmentDialog.Listener callbacks.
 */
package com.dd.chance.fragment.dialog;

import android.app.Fragment;

import com.dd.chance.R;
import com.dd.chance.activity.BaseFragmentActivity;

import org.jetbrains.annotations.NotNull;

public class DialogManager {
    /**
     * These ids are distinct from each other and from DEFAULT_ID (-1), so a listener can tell
     * which dialog sent a click.
     */
    public static final int ID_DISCONNECTED = 100;
    public static final int ID_LEAVE = 200;
    public static final int ID_USER_EXIST = 300;

    public static void showPhotoFragment(@NotNull BaseFragmentActivity activity) {
        final Fragment fragment = PhotoFragment.newInstance();
        // The transaction is built here but handed to BaseFragmentActivity.commit rather than
        // committed directly.
        activity.commit(activity.getFragmentManager()
            .beginTransaction().add(fragment, null));
    }

    public static void showDisconnectedFragment(@NotNull BaseFragmentActivity activity) {
        final String title = activity.getString(R.string.app_name);
        final String message = activity.getString(R.string.Disconnected);
        // A single OK button, so only onPositiveButtonClicked arrives, with ID_DISCONNECTED.
        final int state = AlertFragmentDialog.STATE_OK;
        final Fragment fragment = AlertFragmentDialog
            .newInstance(title, message, state, ID_DISCONNECTED);
        activity.commit(activity.getFragmentManager()
            .beginTransaction().add(fragment, null));
    }

    public static void showLeaveFragment(@NotNull BaseFragmentActivity activity) {
        final String title = activity.getString(R.string.app_name);
        final String message = activity.getString(R.string.Want_to_leave);
        // Yes/No, so either callback can arrive with ID_LEAVE.
        final int state = AlertFragmentDialog.STATE_YES_NO;
        final Fragment fragment = AlertFragmentDialog
            .newInstance(title, message, state, ID_LEAVE);
        activity.commit(activity.getFragmentManager()
            .beginTransaction().add(fragment, null));
    }

    public static void showUserExistFragment(@NotNull BaseFragmentActivity activity) {
        final String title = activity.getString(R.string.app_name);
        final String message = activity.getString(R.string.User_already_exist);
        // A single OK button, so only the positive callback arrives, with ID_USER_EXIST.
        final int state = AlertFragmentDialog.STATE_OK;
        final Fragment fragment = AlertFragmentDialog
            .newInstance(title, message, state, ID_USER_EXIST);
        activity.commit(activity.getFragmentManager()
            .beginTransaction().add(fragment, null));
    }
}
