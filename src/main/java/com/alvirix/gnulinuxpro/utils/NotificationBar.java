/*
 * Posts the app's single status-bar notification with the given title, text and small icon under a
 * fixed id, so a new post replaces the one before it. From API 26 a channel must exist first, so
 * it is created on every call; creating an existing channel again does not add a second one.
 */
package com.alvirix.gnulinuxpro.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alvirix.gnulinuxpro.R;

/**
 * The app's status-bar notification. Each call replaces the previous one.
 */
public class NotificationBar {

    /**
     * The same id names the channel and is passed to the builder; the two must match or the post
     * has no channel.
     */
    private static final String CHANNEL = "chroot";
    private static final int ID = 1;

    public static void notify(Context context, String title, String text, int icon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .build());
    }
}
