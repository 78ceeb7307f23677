/*
 * Forwards every intent it receives, unchanged, to the listener given at construction; with a null
 * listener broadcasts are dropped. The listener is held strongly, so it stays reachable for as
 * long as the receiver is registered.
 */
package com.vellatro.kugotv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the local broadcasts of NotificationService on to its listener.
 */
public class NotificationServiceReceiver extends BroadcastReceiver {

    private NotificationServiceReceiverListener listener;

    public NotificationServiceReceiver(NotificationServiceReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNotificationMessageReceived(intent);
        }
    }

    public interface NotificationServiceReceiverListener {
        void onNotificationMessageReceived(Intent intent);
    }
}
