/*
 * Holds the socket.io event names as string constants, grouped by EMIT_ and EVENT_ prefixes.
 * SocketManager passes each received event name to listeners, which can compare it with these.
 * Image, rich_message and typing_notification occur in both groups with the same string.
 */
package com.dd.chance.http.socketio;

public interface SocketIO {

    String EMIT_HAVE_USER = "have_user";
    String EMIT_IMAGE = "image";
    String EMIT_RECEIVED_RICH_MESSAGE = "received_rich_message";
    String EMIT_RICH_MESSAGE = "rich_message";
    String EMIT_TYPING_NOTIFICATION = "typing_notification";
    String EMIT_WANT_EXIT = "want_exit";
    String EMIT_WANT_USER = "want_user";

    String EVENT_DELIVERY_IMAGE_CONFIRMED = "delivery_image_confirmed";
    String EVENT_DELIVERY_RM_CONFIRMED = "delivery_rm_confirmed";
    String EVENT_FOUND_USER = "found_user";
    String EVENT_IMAGE = "image";
    String EVENT_NO_USERS = "no_users";
    String EVENT_RICH_MESSAGE = "rich_message";
    String EVENT_TARGET_DISCONNECTED = "target_disconnected";
    String EVENT_TYPING_NOTIFICATION = "typing_notification";
    String EVENT_USER_CONFIRMATION = "user_confirmation";

}
