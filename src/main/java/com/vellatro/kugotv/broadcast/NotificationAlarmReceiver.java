package com.vellatro.kugotv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.vellatro.kugotv.data.services.NotificationService;

/**
 * Receives the application's hourly alarm and starts the notification check.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android O an app in the background may only start a foreground service;
        // NotificationService calls startForeground in onCreate there.
        ContextCompat.startForegroundService(context, new Intent(context, NotificationService.class));
    }
}
