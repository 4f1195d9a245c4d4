/*
 * Holds one chat row in plain fields that are set and read through accessors, with no checks or
 * logic. The code that builds a row decides whether it fills mText or mUri, and when mViewed and
 * mReadTime change.
 */
package com.dd.chance.data;

import android.net.Uri;

/**
 * One chat row: a text or a picture. A null user id marks the stranger's rows; readTime 0 means
 * not read yet.
 */
public class Message implements IMessage {

    private String mId;

    private String mUserId;

    private String mText;

    private Uri mUri;

    /**
     * Nothing here ties this flag to mReadTime, so setting one leaves the other as it was.
     */
    private boolean mViewed;

    private long mReadTime;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public boolean isViewed() {
        return mViewed;
    }

    public void setViewed(boolean viewed) {
        mViewed = viewed;
    }

    public long getReadTime() {
        return mReadTime;
    }

    public void setReadTime(long readTime) {
        mReadTime = readTime;
    }
}
