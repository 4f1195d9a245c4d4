/*
 * Reads fields from Gson objects received as socket event payloads and returns them as strings.
 * Each getter calls getAsString on the result of get(key), so a missing key makes get return null
 * and the call throws NullPointerException rather than returning null.
 */
package com.dd.chance.http.socketio;

import com.dd.chance.http.socketio.params.ImageParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;

public final class SocketParser {

    public static String anotherUserId(@NotNull JsonObject jsonObject) {
        return jsonObject.get("another_user_id").getAsString();
    }

    public static String countryName(@NotNull JsonObject jsonObject) {
        return jsonObject.get("country_name").getAsString();
    }

    public static String message(@NotNull JsonObject jsonObject) {
        return jsonObject.get("message").getAsString();
    }

    public static String messageId(@NotNull JsonObject jsonObject) {
        return jsonObject.get("message_id").getAsString();
    }

    @NotNull
    public static ImageParams image(@NotNull JsonObject jsonObject) {
        ImageParams params = new ImageParams();

        // The two top-level ids are required. The image fields are set only when the images array
        // is not empty; otherwise they keep ImageParams' defaults.
        params.setMessageId(jsonObject.getAsJsonPrimitive("original_message_id").getAsString());
        params.setSourceUserId(jsonObject.getAsJsonPrimitive("source_userid").getAsString());

        // only the first image of the list is read
        JsonArray jsonArray = jsonObject.getAsJsonArray("images");
        if (jsonArray.size() != 0) {
            JsonObject imageJson = jsonArray.get(0).getAsJsonObject();
            params.setImageId(imageJson.getAsJsonPrimitive("image_id").getAsString());
            params.setFilename(imageJson.getAsJsonPrimitive("filename").getAsString());
            // getAsString also accepts JSON numbers, so a width sent as 640 arrives as the string
            // "640".
            params.setWidth(imageJson.getAsJsonPrimitive("width").getAsString());
            params.setHeight(imageJson.getAsJsonPrimitive("height").getAsString());
            params.setTimeinterval(imageJson.getAsJsonPrimitive("timeinterval").getAsString());
        }

        return params;
    }

}
