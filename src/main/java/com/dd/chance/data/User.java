package com.dd.chance.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * The user as the server and the preferences know it. It travels between activities as a
 * Parcelable that carries its JSON.
 */
public class User implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("username")
    private String username;

    @SerializedName("avatar")
    private Avatar avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean hasValidId() {
        return id != null && !id.isEmpty();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Never null: a user without an avatar gets an empty one, which is kept.
     */
    @NotNull
    public Avatar getAvatar() {
        if (avatar == null) {
            avatar = new Avatar();
        }
        return avatar;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * The body of PUT /user: the user under the "user" key, as the server's reply carries it.
     */
    public String toJsonParam() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", new Gson().toJsonTree(this));
        return jsonObject.toString();
    }

    public static User fromJson(@NotNull String json) {
        return new Gson().fromJson(json, User.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return fromJson(source.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
