/*
 * Posts one notification per pushed message, taking the title and content from the message.
 * Tapping the notification starts the app's launch activity and dismisses the notification.
 */
package com.up366.logic.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.up366.common.global.GB;
import com.up366.logic.mine.db.Messages;

/**
 * Shows a pushed message in the notification bar; a tap opens the app.
 */
public class MessageNotificationUtil {

    private static final String CHANNEL_ID = "messages";
    /**
     * Incremented before each notify, so every message gets its own id within the process and
     * earlier notifications are not replaced; the first id is 1.
     */
    private static int notificationId;

    public static void showNotification(Messages message) {
        Context context = GB.getCallBack().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a channel is required; creating it again with the same id on later calls
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(++notificationId, builder.build());
    }
}
