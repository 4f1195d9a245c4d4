/*
 * Lets the user see their avatar and edit their nickname, returning RESULT_OK to a caller that
 * started it for result with REQUEST_CODE. The avatar path and background color come from the
 * launching intent's extras, or from the avatar stored with the saved user when both extras are
 * absent. The keyboard's Done action trims the nickname and shows a toast if it is empty.
 * Otherwise it writes the nickname back into the saved user and finishes.
 */
package com.dd.chance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.User;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.ToastFactory;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileDetailActivity extends BaseActivity implements TextView.OnEditorActionListener {

	public static final String EXTRAS_AVATAR = "EXTRAS_AVATAR";

	public static final String EXTRAS_COLOR = "EXTRAS_COLOR";

	/**
	 * Both start overloads use this as the request code, so the caller's onActivityResult should
	 * match on it.
	 */
	public static int REQUEST_CODE = 2000;

	private EditText mEditNickname;

	public static void start(@NotNull final Activity activity) {
		Intent intent = new Intent(activity, ProfileDetailActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void start(@NotNull final Activity activity, String avatarPath, int color) {
		Intent intent = new Intent(activity, ProfileDetailActivity.class);
		intent.putExtra(EXTRAS_AVATAR, avatarPath);
		intent.putExtra(EXTRAS_COLOR, color);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_profile_detail);

		initView();
	}

	private void initView() {
		ChancePreferences preferences = new ChancePreferences(getApplicationContext());

		User user = preferences.getUser();
		Avatar avatar = user.getAvatar();

		mEditNickname = (EditText)findViewById(R.id.editNickname);
		mEditNickname.setOnEditorActionListener(this);
		mEditNickname.setText(user.getUsername());

		ImageView imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		String path = getAvatarPath();
		int color = getColor();

		// The saved avatar is used only when both extras are missing. getInt gives 0 for a missing
		// color, so a path passed with color 0 still skips this fallback.
		if (path == null && color == 0) {
			color = avatar.getColorInt();
			path = FileUtils.pathFromUserpicNumber(avatar, getApplicationContext());
		}

		// With no path, neither the oval background nor the image is set.
		if (path != null) {
			Uri uri = FileUtils.createAssetUri(path);

			ShapeDrawable shapeDrawable = new ShapeDrawable();
			shapeDrawable.setShape(new OvalShape());
			shapeDrawable.getPaint().setColor(color);
			imgPhoto.setBackgroundDrawable(shapeDrawable);

			Picasso.with(getApplicationContext())
					.load(uri)
					.into(imgPhoto);
		}
	}

	private int getColor() {
		Bundle extras = getIntent().getExtras();
		// A missing key yields 0, which initView reads as no color given.
		return extras != null ? extras.getInt(EXTRAS_COLOR) : 0;
	}

	@Nullable
	private String getAvatarPath() {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getString(EXTRAS_AVATAR) : null;
	}

	@NotNull
	private String getNickname() {
		// Trimming means a nickname of only spaces counts as empty and is saved without its outer
		// spaces.
		return mEditNickname.getText().toString().trim();
	}

	private void onDoneClicked() {
		if (getNickname().isEmpty()) {
			ToastFactory.message(getApplicationContext(), getString(R.string.Nickanme_not_empty));
		} else {
			saveUserData();
			setResult(RESULT_OK);
			finish();
		}
	}

	private void saveUserData() {
		ChancePreferences preferences = new ChancePreferences(getApplicationContext());

		User user = preferences.getUser();
		user.setUsername(getNickname());

		preferences.setUser(user);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			onDoneClicked();
		}

		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after onDoneClicked.
		return false;
	}
}
