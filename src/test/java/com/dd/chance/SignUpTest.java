/*
 * Drives whole user flows through ChanceActivity: first-run sign-up, a taken nickname, nickname
 * and avatar changes, and the share and feedback actions. Robolectric records each activity
 * started for a result but does not run it, so each test builds the next screen from the recorded
 * intent, acts on it, and hands results back up the chain with receiveResult, innermost screen
 * first. Work that finishes later is awaited with waitFor. Server-side effects are checked through
 * the support class's http call, whose response text begins with the status code.
 */
package com.dd.chance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.chance.activity.AvatarActivity;
import com.dd.chance.activity.AvatarDetailActivity;
import com.dd.chance.activity.ChanceActivity;
import com.dd.chance.activity.ProfileDetailActivity;
import com.dd.chance.data.User;
import com.dd.chance.fragment.ChanceFragment;
import com.dd.chance.fragment.SelectAvatarFragment;
import com.dd.chance.http.RequestManager;
import com.dd.chance.http.socketio.SocketManager;
import com.dd.chance.utils.L;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-up, a taken nickname, nickname and avatar changes, share and feedback. */
public class SignUpTest extends ChanceTestSupport {

    /**
     * Setup can return before a fragment is attached to fragmentHolder, so the launch polls until
     * one is there.
     */
    private static ChanceActivity launch() {
        ChanceActivity activity = Robolectric.buildActivity(ChanceActivity.class).setup().get();
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) != null);
        return activity;
    }

    /**
     * Waits until the grid has laid out more children than the index, because getChildAt only
     * reaches views that currently exist.
     */
    private static void tapAvatar(RecyclerView grid, int position) {
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
    }

    /**
     * The request code is checked first, so a wrong started activity fails here. Done on the
     * keyboard submits the nickname, as the screen's send action.
     */
    private static ProfileDetailActivity enterNickname(IntentForResult profile, String nickname) {
        assertEquals(ProfileDetailActivity.REQUEST_CODE, profile.requestCode);
        ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class, profile.intent).setup().get();
        EditText editNickname = (EditText) activity.findViewById(R.id.editNickname);
        editNickname.setText(nickname);
        editNickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return activity;
    }

    @Test
    public void startSetsUpTheAppAndLaunchesChanceActivity() {
        ChanceApplication application = (ChanceApplication) RuntimeEnvironment.getApplication();
        assertEquals("chance", L.LOG_TAG);
        assertNotNull(RequestManager.getClient());
        assertNotNull(SocketManager.instance());
        assertNotNull(application.getAnalytic());
        // The theme colour must be either the blue or the pink resource; either passes.
        int color = application.getChanceTheme().getColor();
        assertTrue(color == application.getResources().getColor(R.color.blue)
                || color == application.getResources().getColor(R.color.pink));
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(ChanceActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void firstRunSignUpRegistersTheUserAndShowsChanceFragment() throws Exception {
        ChanceActivity activity = launch();
        // Position 0 of the first-run grid is the male avatar with userpic "1" and colour #FFCC80,
        // as the assertions below confirm.
        tapAvatar((RecyclerView) activity.getFragmentManager().findFragmentById(R.id.fragmentHolder).getView(), 0);

        IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AvatarActivity.REQUEST_CODE, detail.requestCode);
        AvatarDetailActivity detailActivity = Robolectric.buildActivity(AvatarDetailActivity.class, detail.intent).setup().get();
        detailActivity.findViewById(R.id.txtSet).performClick();

        String nickname = uniqueName();
        IntentForResult profile = shadowOf(detailActivity).getNextStartedActivityForResult();
        ProfileDetailActivity profileActivity = enterNickname(profile, nickname);
        assertEquals(Activity.RESULT_OK, shadowOf(profileActivity).getResultCode());
        // Results go back in reverse order of the starts: profile to detail, then detail to the
        // main activity. Each screen must itself report RESULT_OK before its parent is fed.
        shadowOf(detailActivity).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(detailActivity).getResultCode());
        // Logs are cleared just before the final result, so exactly the three Avatar analytics
        // events that follow are counted.
        ShadowLog.clear();
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);

        waitFor(() -> storedUser().hasValidId());
        User user = storedUser();
        assertEquals(nickname, user.getUsername());
        assertEquals("male", user.getAvatar().getSex());
        assertEquals("1", user.getAvatar().getUserpic());
        assertEquals("#FFCC80", user.getAvatar().getColor());
        // A GET for the new id must answer with status 200.
        assertTrue(http("GET", "/user/" + user.getId(), null).startsWith("200"));
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ChanceFragment);
        assertEquals(3, ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.contains("category=Avatar")).count());
    }

    @Test
    public void aTakenNicknameShowsTheUserExistsDialogWhoseOkShowsTheGridAgain() throws Exception {
        User user = new User();
        // The support class's registeredUser takes the nickname on the server first; the stored
        // user then reuses that name with a different avatar and no id.
        user.setUsername(registeredUser("female", "3").getUsername());
        user.getAvatar().setSex("male");
        user.getAvatar().setColor("#90CAF9");
        user.getAvatar().setUserpic("2");
        storeUser(user);
        ChanceActivity activity = launch();

        // Calls the result handler directly, as though the avatar pick had returned OK, and this
        // starts registration with the stored user.
        shadowOf(activity).callOnActivityResult(AvatarActivity.REQUEST_CODE, Activity.RESULT_OK, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.User_already_exist), shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof SelectAvatarFragment);
        // After the conflict no id is stored, so the next launch signs up again.
        assertNull(storedUser().getId());
    }

    @Test
    public void changingTheNicknameReachesTheServerAndTheMainScreen() throws Exception {
        User user = storeUser(registeredUser("male", "1"));
        ChanceActivity activity = launch();
        activity.findViewById(R.id.txtNickname).performClick();

        String nickname = uniqueName();
        IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        enterNickname(profile, nickname);
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null);

        // The on-screen nickname is updated first; the server copy follows, and both are polled.
        waitFor(() -> ((TextView) activity.findViewById(R.id.txtNickname)).getText().toString().equals(nickname));
        waitFor(() -> get("/user/" + user.getId()).contains(nickname));
    }

    @Test
    public void changingTheAvatarReachesTheServer() throws Exception {
        User user = storeUser(registeredUser("male", "1"));
        ChanceActivity activity = launch();
        activity.findViewById(R.id.imgAvatar).performClick();

        IntentForResult avatar = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AvatarActivity.REQUEST_CODE, avatar.requestCode);
        AvatarActivity avatarActivity = Robolectric.buildActivity(AvatarActivity.class, avatar.intent).setup().get();
        // Grid position 4 here is the female avatar with userpic "2", as the server check below
        // confirms.
        tapAvatar((RecyclerView) avatarActivity.getFragmentManager().findFragmentById(R.id.selectAvatarFragment).getView(), 4);

        IntentForResult detail = shadowOf(avatarActivity).getNextStartedActivityForResult();
        AvatarDetailActivity detailActivity = Robolectric.buildActivity(AvatarDetailActivity.class, detail.intent).setup().get();
        detailActivity.findViewById(R.id.txtSet).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detailActivity).getResultCode());
        shadowOf(avatarActivity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(avatarActivity).getResultCode());
        shadowOf(activity).receiveResult(avatar.intent, Activity.RESULT_OK, null);

        // The save is awaited by polling until the server copy's sex changes.
        waitFor(() -> get("/user/" + user.getId()).contains("\"sex\":\"female\""));
        // Dropping the first four characters removes the "200" status and the space after it,
        // which leaves the JSON body.
        JSONObject avatarJson = new JSONObject(get("/user/" + user.getId()).substring(4)).getJSONObject("avatar");
        assertEquals("2", avatarJson.getString("userpic"));
    }

    @Test
    public void tellAFriendSharesTextAndFeedbackMailsSupport() {
        ChanceActivity activity = launch();
        activity.findViewById(R.id.txtTellFriend).performClick();
        // Each action starts a chooser, and the real intent sits in its EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.txtFeedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        // The mailto address is the part after the scheme and must equal the support_email string.
        assertEquals(activity.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
    }

    /**
     * Wraps any exception from http in an AssertionError, so the waitFor conditions and other
     * callers need no throws clause.
     */
    private static String get(String path) {
        try {
            return http("GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
