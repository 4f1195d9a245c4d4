/*
 * Text message model that Gson converts to and from JSON, using the snake_case keys from
 * @SerializedName instead of the Java field names. toJson serializes the current instance, and
 * fromJson builds a new instance from an already parsed JsonObject. Each call creates its own
 * Gson, so conversions share no state.
 */
package com.dd.chance.http.socketio.params;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Text message data model.
 */

public class RichMessage {

    /**
     * The annotation values are the JSON keys. Renaming a Java field leaves the JSON unchanged,
     * but editing an annotation changes the key that is read and written.
     */
    @SerializedName("message_id")
    private String messageId;

    @SerializedName("message")
    private String message;

    @SerializedName("source_userid")
    private String sourceUserId;

    @SerializedName("destination_userid")
    private String destinationUserId;

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getDestinationUserId() {
        return destinationUserId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setDestinationUserId(String destinationUserId) {
        this.destinationUserId = destinationUserId;
    }

    /**
     * A default Gson leaves null fields out of the output, so unset fields produce no key at all.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Keys missing from json leave the matching field null, and unknown keys are ignored.
     */
    public static RichMessage fromJson(@NotNull JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RichMessage.class);
    }

}
