/*
 * Builds and posts the chat notifications for a user who left, sent a picture or sent a message.
 * Each builder method fills in the text and hands off to showNotification, which attaches a tap
 * action that opens ChatActivity and posts under one fixed id.
 */
package com.dd.chance;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.dd.chance.activity.ChatActivity;

import org.jetbrains.annotations.NotNull;

public class ChanceNotificationManager {

  /**
   * Every notification uses this one id, so a new one replaces whatever is showing instead of
   * stacking.
   */
  private static final int NOTIFICATION_ID = 100;

  public static void cleanNotification(@NotNull Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Clears every notification this app has posted, not just the one under NOTIFICATION_ID.
    notificationManager.cancelAll();
  }

  public static void showLeftChatNotification(@NotNull Context context, @Nullable String nickname) {
    // A missing nickname falls back to the localized Stranger string before it is formatted into
    // the message.
    if (nickname == null) {
      nickname = context.getString(R.string.Stranger);
    }

    String message = String.format(context.getString(R.string.left_chat), nickname);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(message);

    showNotification(context, builder);
  }

  public static void showImageNotification(@NotNull Context context, @Nullable String nickname) {
    if (nickname == null) {
      nickname = context.getString(R.string.Stranger);
    }

    String message = String.format(context.getString(R.string.sent_picture), nickname);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(message);

    showNotification(context, builder);
  }

  public static void showMessageNotification(@NotNull Context context, @Nullable String nickname, @NotNull String chatMessage) {
    // Only a known nickname is prefixed, with no space: nickname Bob and message hi show as
    // Bob:hi, while with null the message is shown alone.
    if (nickname != null) {
      chatMessage = String.format("%s:%s", nickname, chatMessage);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(chatMessage);

    showNotification(context, builder);
  }

  public static void showNotification(@NotNull Context context, @NotNull NotificationCompat.Builder builder) {
    Intent notificationIntent = new Intent(context, ChatActivity.class);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent each time and
    // refreshes its extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = builder.build();
    // Plain assignment replaces any flags the builder set; auto-cancel removes the notification on
    // tap, and insistent repeats its sound until it is cancelled or the shade is opened.
    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

    notificationManager.notify(NOTIFICATION_ID, notification);
  }
}
