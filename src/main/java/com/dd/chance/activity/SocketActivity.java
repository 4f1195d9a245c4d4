/*
 * Base activity that ties a screen to the shared SocketManager: it subscribes itself on create and
 * unsubscribes on destroy. Each of onConnect, onDisconnect, onError and onEvent is reposted to the
 * UI thread as an overridable UI hook. Only onEventUI does anything here; plain messages are
 * dropped. A target_disconnected event shows the disconnected dialog, and that dialog's positive
 * button finishes the activity.
 */
package com.dd.chance.activity;

import android.os.Bundle;

import com.dd.chance.fragment.dialog.AlertFragmentDialog;
import com.dd.chance.fragment.dialog.DialogManager;
import com.dd.chance.http.socketio.SocketListener;
import com.dd.chance.http.socketio.SocketManager;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SocketActivity extends BaseFragmentActivity implements SocketListener, AlertFragmentDialog.Listener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// unsubscribeAll runs before subscribe, so clearing earlier listeners does not also drop
		// this activity.
		SocketManager.instance().unsubscribeAll();
		SocketManager.instance().subscribe(this);
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing before super.onDestroy stops further socket callbacks from being delivered
		// to this activity.
		SocketManager.instance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onConnect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onConnectUI();
			}
		});
	}

	@Override
	public void onDisconnect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onDisconnectUI();
			}
		});
	}

	@Override
	public void onError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onErrorUI();
			}
		});
	}

	/**
	 * Plain messages are not forwarded to the UI thread or to any hook.
	 */
	@Override
	public void onMessage(@NotNull String message) {
	}

	@Override
	public void onEvent(@NotNull final String eventName, @Nullable final JsonObject jsonObject) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onEventUI(eventName, jsonObject);
			}
		});
	}

	/**
	 * Subclasses overriding this should call super, or target_disconnected will no longer show the
	 * dialog.
	 */
	protected void onEventUI(@NotNull String eventName, @Nullable JsonObject jsonObject) {
		switch (eventName) {
			case "target_disconnected":
				DialogManager.showDisconnectedFragment(this);
				break;
		}
	}

	protected void onErrorUI() {

	}

	protected void onDisconnectUI() {

	}

	protected void onConnectUI() {

	}

	protected void connect(@NotNull String userId) {
		SocketManager.instance().connect(userId);
	}

	protected void emmit(@NotNull String eventName, Object... args) {
		SocketManager.instance().emmit(eventName, args);
	}

	protected void emmit(@NotNull String eventName) {
		SocketManager.instance().emmit(eventName);
	}

	protected void disconnect() {
		SocketManager.instance().disconnect();
	}


	@Override
	public void onPositiveButtonClicked(int fragmentId) {
		// Only the disconnected dialog's positive button is handled; any other id has no effect.
		switch (fragmentId) {
			case DialogManager.ID_DISCONNECTED:
				finish();
				break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int fragmentId) {

	}
}
