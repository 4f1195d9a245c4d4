/*
 * Mutable holder for one image message: message and image identifiers, sender id, file name,
 * width, height and a time value, all kept as strings behind plain getters and setters with no
 * validation.
 */
package com.dd.chance.http.socketio.params;

/**
 * Image message data model.
 */

public class ImageParams {

    private String messageId;

    private String sourceUserId;

    private String imageId;

    private String filename;

    /**
     * Width and height are text, so callers must parse them before doing any arithmetic, and
     * nothing here ensures they are numeric.
     */
    private String width;

    private String height;

    /**
     * Stored as given, with no unit or format enforced by this class.
     */
    private String timeinterval;

    public String getMessageId() {
        return messageId;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getFilename() {
        return filename;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getTimeinterval() {
        return timeinterval;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setTimeinterval(String timeinterval) {
        this.timeinterval = timeinterval;
    }
}
