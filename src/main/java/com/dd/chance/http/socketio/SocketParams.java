/*
 * Builds the JSON text payloads sent over the socket; each is a flat object except image, which
 * nests a one-element images array. The image payload has the shape SocketParser.image reads:
 * original_message_id and source_userid at the top, and an images list whose first entry holds
 * image_id, filename, width, height and timeinterval.
 */
package com.dd.chance.http.socketio;

import com.dd.chance.http.socketio.params.ImageParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;

public final class SocketParams {

    public static String anotherUserId(@NotNull String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("another_user_id", id);

        return jsonObject.toString();
    }

    public static String typing(@NotNull String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", id);

        return jsonObject.toString();
    }

    public static String image(@NotNull ImageParams params) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("original_message_id", params.getMessageId());
        // original_message is always sent empty; the id and the image list carry the content.
        jsonObject.addProperty("original_message", "");
        jsonObject.addProperty("source_userid", params.getSourceUserId());

        JsonArray value = new JsonArray();
        JsonObject jsonObjectInner = new JsonObject();
        jsonObjectInner.addProperty("image_id", params.getImageId());
        jsonObjectInner.addProperty("filename", params.getFilename());
        jsonObjectInner.addProperty("width", params.getWidth());
        jsonObjectInner.addProperty("height", params.getHeight());
        jsonObjectInner.addProperty("timeinterval", params.getTimeinterval());

        // Exactly one image goes into the list, so a payload built here always has an images array
        // of size one.
        value.add(jsonObjectInner);
        jsonObject.add("images", value);

        return jsonObject.toString();
    }


    public static String messageReceived(@NotNull String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_id", id);

        return jsonObject.toString();
    }

}
