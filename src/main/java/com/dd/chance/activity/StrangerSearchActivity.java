/*
 * Runs the search for a chat partner. After a 2000 ms delay it connects the socket with the saved
 * user's id, and once connected it emits want_user. A found_user event is answered with have_user
 * carrying the other user's id. A user_confirmation naming another user triggers a GetUserRequest,
 * which opens ChatActivity when a user comes back. The activity finishes once that request ends,
 * whether it succeeds or fails. Back or Cancel emits want_exit and disconnects, and a banner ad
 * follows the pause, resume and destroy lifecycle.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.data.User;
import com.dd.chance.http.request.GetUserRequest;
import com.dd.chance.http.socketio.SocketParams;
import com.dd.chance.http.socketio.SocketParser;
import com.dd.chance.utils.L;
import com.dd.chance.view.AvatarLoadingView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StrangerSearchActivity extends SocketActivity {

	private static final long STRANGER_REQUEST_DELAY = 2000L;

	/**
	 * Created during construction on the UI thread, so the delayed connect runs on the main
	 * looper.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			doFindStrangerRequest();
		}
	};

	private AvatarLoadingView mAvatarLoading;

	/**
	 * Set only when the delayed request runs; until then user_confirmation events are ignored.
	 */
	private String mCurrentId;

	private AdView mAdView;

	public static void start(@NotNull final Activity activity) {
		Intent intent = new Intent(activity, StrangerSearchActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stranger_search);

		getAnalytic().sendEvent("User", "Start searching");

		initView();
		postStrangerRequest();
	}

	private void postStrangerRequest() {
		mHandler.postDelayed(mRunnable, STRANGER_REQUEST_DELAY);
	}

	private void initView() {
		mAdView = (AdView)findViewById(R.id.addView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAvatarLoading = (AvatarLoadingView)findViewById(R.id.avatarLoadingView);
		mAvatarLoading.start();
		findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void doFindStrangerRequest() {
		ChancePreferences preferences = new ChancePreferences(getApplicationContext());
		User user = preferences.getUser();
		mCurrentId = user.getId();
		L.v(String.format("Connecting user with id: %s", mCurrentId));
		connect(mCurrentId);
	}

	@Override
	public void onBackPressed() {
		getAnalytic().sendEvent("User", "Cancel searching");
		// want_exit is emitted before disconnect so the message goes out while the socket is still
		// open.
		emmit("want_exit");
		disconnect();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable keeps a cancelled search, for example one left within the
		// 2000 ms delay, from connecting afterwards.
		mHandler.removeCallbacks(mRunnable);
		mAvatarLoading.stop();
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConnectUI() {
		// Reached on the UI thread through SocketActivity.onConnect, after the connection opened
		// by doFindStrangerRequest.
		emmit("want_user");
	}

	@Override
	public void onEventUI(@NotNull String eventName, @Nullable JsonObject jsonObject) {
		// super runs first so target_disconnected still shows the dialog.
		super.onEventUI(eventName, jsonObject);

		switch (eventName) {
			case "found_user":
				if (jsonObject != null) {
					String anotherUserId = SocketParser.anotherUserId(jsonObject);
					String jsonData = SocketParams.anotherUserId(anotherUserId);
					emmit("have_user", jsonData);
				}
				break;

			case "user_confirmation":
				if (jsonObject != null) {
					String userId = SocketParser.anotherUserId(jsonObject);

					if (mCurrentId != null) {
						// A confirmation carrying this user's own id is ignored; only another id
						// leads to a fetch.
						boolean isNotCurrent = !mCurrentId.equals(userId);
						if (isNotCurrent) {
							doGetUserRequest(userId);
						}
					}
				}
				break;
		}
	}

	private void doGetUserRequest(@NotNull final String userId) {
		GetUserRequest request = new GetUserRequest(getApplicationContext());
		request.run(userId, new GetUserRequest.Listener() {
			@Override
			public void onResponse(@Nullable final User user) {

				if (user != null) {
					getAnalytic().sendEvent("User", "Found another user");
					ChatActivity.start(getActivity(), user);
				}
				// finish runs in both branches, so a null user ends the search without opening a
				// chat.
				finish();
			}

			@Override
			public void onFailure() {
				finish();
			}
		});
	}
}
