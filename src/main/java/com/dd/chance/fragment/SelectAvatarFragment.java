/*
 * Builds one list of avatar asset paths from two string-array resources, male paths first, and
 * shows it in a grid through AvatarAdapter, with this fragment as the click listener. The male
 * array stays in a field because onItemClick tells the sex by whether that array holds the tapped
 * path. The stored user is read, changed and written back before AvatarDetailActivity starts.
 */
package com.dd.chance.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.activity.AvatarDetailActivity;
import com.dd.chance.adapter.AvatarAdapter;
import com.dd.chance.data.User;

import java.util.Arrays;

/**
 * The avatar grid: the male avatars, then the female ones. A tap stores the avatar's sex and opens
 * AvatarDetailActivity for the caller's result.
 */
public class SelectAvatarFragment extends Fragment implements AvatarAdapter.OnItemClickListener {

    private String[] mMaleAvatarArr;

    public static SelectAvatarFragment newInstance() {
        return new SelectAvatarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMaleAvatarArr = getResources().getStringArray(R.array.male_avatar);
        String[] femaleAvatarArr = getResources().getStringArray(R.array.female_avatar);
        // Arrays.copyOf pads the copy with nulls up to the combined length, and arraycopy fills
        // those slots with the female paths; for 6 male and 6 female paths the grid gets 12 items,
        // indexes 6 to 11 being female.
        String[] avatarArr = Arrays.copyOf(mMaleAvatarArr, mMaleAvatarArr.length + femaleAvatarArr.length);
        System.arraycopy(femaleAvatarArr, 0, avatarArr, mMaleAvatarArr.length, femaleAvatarArr.length);

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fr_select_avatar, container, false);
        // AvatarAdapter.ROW_COUNT is the span count, which is the number of columns in each grid
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), AvatarAdapter.ROW_COUNT));
        recyclerView.setAdapter(new AvatarAdapter(getActivity(), avatarArr, this));
        return recyclerView;
    }

    @Override
    public void onItemClick(String avatarRes, int color) {
        // The sex is known only here, by the array that holds the path.
        ChancePreferences preferences = new ChancePreferences(getActivity().getApplicationContext());
        User user = preferences.getUser();
        // Only membership in the male array decides: a path in both arrays counts as male, and any
        // path the male array lacks counts as female.
        user.getAvatar().setSex(Arrays.asList(mMaleAvatarArr).contains(avatarRes) ? "male" : "female");
        preferences.setUser(user);

        AvatarDetailActivity.start(getActivity(), avatarRes, color);
    }
}
