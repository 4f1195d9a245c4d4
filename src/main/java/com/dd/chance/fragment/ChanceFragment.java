/*
 * Shows a screen inflated from fr_avatar_selected with four clickable views: the user's own avatar
 * drawn over a coloured oval, the user's nickname, a stranger avatar and a take-chance label.
 * onViewCreated sets up every view, reading the stored user from ChancePreferences, and routes all
 * four clicks to onClick. onClick picks an activity to start from the clicked view's id. The host
 * can call updateNicknameView and updateAvatarView to reread the stored user, but only while
 * getView() is non-null.
 */
package com.dd.chance.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.activity.AvatarActivity;
import com.dd.chance.activity.ProfileDetailActivity;
import com.dd.chance.activity.StrangerSearchActivity;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.User;
import com.dd.chance.utils.DeviceUtils;
import com.dd.chance.utils.FileUtils;
import com.squareup.picasso.Picasso;

public class ChanceFragment extends Fragment implements View.OnClickListener {

    public static ChanceFragment newInstance() {
        return new ChanceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // resolved against container.
        return inflater.inflate(R.layout.fr_avatar_selected, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By the time onViewCreated runs, getView() already returns this view, so
        // updateNicknameView, called from initStrangerView, can look up the nickname view.
        initChanceView(view);
        initAvatarView(view);
        initStrangerView(view);
    }

    private void initChanceView(View view) {
        view.findViewById(R.id.txtTakeChance).setOnClickListener(this);
    }

    private void initStrangerView(View view) {
        final ImageView imgAvatar = (ImageView) view.findViewById(R.id.imgAvatarStranger);
        imgAvatar.setOnClickListener(this);
        updateNicknameView();
    }

    private void initAvatarView(View view) {
        // Picasso and the preferences get the application context rather than the activity.
        final Context context = getActivity().getApplicationContext();
        final ChancePreferences preferences = new ChancePreferences(context);
        final User user = preferences.getUser();
        final Avatar avatar = user.getAvatar();

        final ImageView imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

        final ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new OvalShape());
        // The avatar's colour fills an oval set as the view background, so it shows behind, or in
        // place of, the loaded image.
        shapeDrawable.getPaint().setColor(avatar.getColorInt());
        imgAvatar.setBackgroundDrawable(shapeDrawable);

        // When path is null, only the coloured oval is drawn, and any image loaded earlier is
        // cleared.
        final String path = FileUtils.pathFromUserpicNumber(avatar, getActivity());

        if(path != null) {
            final Uri uri = FileUtils.createAssetUri(path);
            // Target box is a square one third of the display width, e.g. 1080 px gives 360 x 360.
            // centerInside keeps the image's aspect ratio inside that box.
            final int imageSize = DeviceUtils.getDisplayWidth(context) / 3;

            Picasso.with(context)
                    .load(uri)
                    .resize(imageSize, imageSize)
                    .centerInside()
                    .into(imgAvatar);
        } else {
            // Cancelling any pending load stops an earlier request from drawing into the view
            // after it has been cleared.
            Picasso.with(context).cancelRequest(imgAvatar);
            imgAvatar.setImageDrawable(null);
        }
        // Runs on every refresh; setOnClickListener replaces the previous listener, so clicks are
        // not handled twice.
        imgAvatar.setOnClickListener(this);
    }

    public void updateNicknameView() {
        // Unlike initAvatarView, this passes the activity itself to ChancePreferences.
        final ChancePreferences preferences = new ChancePreferences(getActivity());
        final User user = preferences.getUser();
        final TextView txtNickname = (TextView) getView().findViewById(R.id.txtNickname);
        txtNickname.setText(user.getUsername());
        txtNickname.setOnClickListener(this);
    }

    public void updateAvatarView() {
        // Redraws both the oval and the image from the stored user; getView() must be non-null
        // here.
        initAvatarView(getView());
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id fall through the switch and do nothing.
        switch(v.getId()) {
            // The stranger avatar and the take-chance label both start the same search activity.
            case R.id.imgAvatarStranger:
            case R.id.txtTakeChance:
                StrangerSearchActivity.start(getActivity());
                break;
            case R.id.txtNickname:
                ProfileDetailActivity.start(getActivity());
                break;
            case R.id.imgAvatar:
                AvatarActivity.start(getActivity());
                break;
        }
    }
}
