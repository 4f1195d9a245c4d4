package com.dd.chance.data;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * The avatar a user picked: sex "male" or "female", the oval's colour as a hex string such as
 * "#FF8800", and the userpic number taken from the asset path.
 */
public class Avatar {

    @SerializedName("sex")
    private String sex;

    @SerializedName("color")
    private String color;

    @SerializedName("userpic")
    private String userpic;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public int getColorInt() {
        return Color.parseColor(color);
    }
}
