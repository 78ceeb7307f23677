/*
 * Fetches pending messages from a notifications URL and posts each one as a system notification.
 * For each intent, onHandleIntent runs on the IntentService worker thread. It builds the request
 * from the last server time kept in CachedData, parses the XML reply, stores the server's new
 * time, and passes each message to buildAndPublish. That method picks a notification style by
 * message type and, for interactive messages, attaches an intent that opens LoaderActivity. On
 * Android O and later, onCreate first creates the channel that buildAndPublish posts to and puts
 * the service in the foreground.
 */
package com.vellatro.kugotv.data.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.LoaderActivity;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.NotificationResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.data.models.Message;
import com.vellatro.kugotv.settings.ApplicationSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NotificationService extends IntentService {

    /**
     * Action of the local broadcast sent after each message is handled, with the message title as
     * the extra named message.
     */
    public static final String ACTION = NotificationService.class.getCanonicalName();

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The remainder plus one keeps the id within 1 to 10000, as a foreground id must not be 0, so
        // the int cast cannot overflow; a clock of 1700000012345 ms gives 2346.
        int foregroundId = (int) (System.currentTimeMillis() % 10000) + 1;

        // Channels exist only from O on. The channel id here is the same one buildAndPublish gives
        // its builder. Creating a channel whose id already exists makes no second channel, so
        // repeated creation of the service is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.gss_media.iptv.notifications";
            String channelName = "Notification Service";

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(chan);

            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();
            // The foreground notification carries only the small icon and no title or text.
            startForeground(foregroundId, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();
        URL url;
        Long lastNotificationLoad = CachedData.getInstance().getLastNotificationLoad();
        // With no stored time the request is 0.xml, and a stored server time of 1500 gives
        // 1500.xml. Locale.US keeps the digits ASCII.
        String requestStr = String.format(Locale.US, "%d.xml", lastNotificationLoad == null ? 0 : lastNotificationLoad);
        HttpURLConnection urlConnection = null;

        try {
            // The settings URL is used as a format pattern, and requestStr fills its %s
            // placeholder.
            url = new URL(String.format(settings.getNotificationsUrl(), requestStr));

            Log.i("KuGO", url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/xml");

            // For a status of 400 or above, getInputStream throws an IOException, which ends in
            // the catch block's log.
            final InputStream in = urlConnection.getInputStream();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ResponseBase responseBase = RestClientUtil.getResponse(NotificationResponse.class, in);

                if (responseBase instanceof NotificationResponse) {
                    NotificationResponse response = (NotificationResponse) responseBase;

                    // The next run builds its file name from this server time, not from the device
                    // clock.
                    CachedData.getInstance().setLastNotificationLoad(response.getServerTime());

                    if (response.getMessages() != null) {
                        for (Message message : response.getMessages()) {
                            buildAndPublish(message);
                        }
                    }
                } else if (responseBase instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) responseBase;

                    // An error reply also moves the stored time forward, so the next request uses
                    // the server's newer time.
                    CachedData.getInstance().setLastNotificationLoad(response.getServerTime());
                }
            } else {
                Log.d("KuGO", String.format(Locale.US, "Got wrong HTTP response code: %d", urlConnection.getResponseCode()));
            }
        } catch (Exception e) {
            Log.d("KuGO", String.valueOf(e.getMessage()));
        } finally {
            // Runs on both the success and the failure path, releasing the connection opened
            // above.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds a notification from one message: a base with title, icon and default sound, a style
     * chosen by message type, and for interactive messages an intent that opens the app. It then
     * posts the notification and broadcasts the title.
     */
    private void buildAndPublish(Message message) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.gss_media.iptv.notifications")
                .setAutoCancel(message.isInteractive())
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(message.getTitle())
                .setSound(sound);
        NotificationManager notificationManager;
        final Notification notification;

        if (message.getText() != null) {
            builder.setContentText(message.getText());
        }

        // Any type not listed hits default and returns early, so the message is neither posted nor
        // broadcast.
        switch (message.getType()) {
            case SIMPLE:
                break;
            case BIG_TEXT:
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                // A BIG_TEXT message without big text keeps the plain single-line layout. INBOX
                // and BIG_PICTURE fall back the same way when their data is null.
                if (message.getBigText() != null) {
                    bigTextStyle
                            .bigText(message.getBigText())
                            .setBigContentTitle(message.getTitle())
                            .setSummaryText(getString(R.string.company_name));
                    builder.setStyle(bigTextStyle);
                }
                break;
            case INBOX:
                if (message.getInboxItems() != null) {
                    NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();

                    inbox.setBigContentTitle(message.getTitle())
                            .setSummaryText(getString(R.string.company_name));

                    for (String line : message.getInboxItems()) {
                        inbox.addLine(line);
                    }

                    builder.setStyle(inbox);
                }
                break;
            case BIG_PICTURE:
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                if (message.getImageUrl() != null) {
                    // loadImageSync loads the image on the calling thread, which here is the
                    // IntentService worker and not the main thread.
                    bigPictureStyle
                            .bigPicture(ImageLoader.getInstance().loadImageSync(message.getImageUrl()))
                            .setBigContentTitle(message.getTitle())
                            .setSummaryText(getString(R.string.company_name));
                    builder.setStyle(bigPictureStyle);
                }
                break;
            case CUSTOM_VIEW:
                // Sets the custom layout as the collapsed view. A second RemoteViews, built after
                // build(), becomes the expanded view.
                builder.setContent(getComplexNotificationView(message));
                break;
            default:
                return;
        }

        if (message.isInteractive()) {
            Intent notificationItself = new Intent();

            // Only the action is set, so the activity is found through an intent filter that
            // matches INTENT_FILTER_ACTION.
            notificationItself.setAction(LoaderActivity.INTENT_FILTER_ACTION);
            // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK, which needs
            // NEW_TASK, removes the existing task so the app starts from a fresh task.
            notificationItself.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("loaderMode", LoaderActivity.LoaderMode.OPEN);
            notificationItself.putExtras(bundle);

            // Every notification uses request code 3 with FLAG_UPDATE_CURRENT, so all of them share
            // one PendingIntent and a new one leaves earlier ones working.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, ApplicationConstants.REQUEST_APP_OPEN, notificationItself, PendingIntent.FLAG_UPDATE_CURRENT);

            // Standard styles get a separate go-to-app button. A custom-view notification opens
            // the app when its body is tapped.
            if (message.getType() != Message.MessageType.CUSTOM_VIEW) {
                builder.addAction(android.R.drawable.ic_menu_view, getString(R.string.labelGoToApp), pendingIntent);
            } else {
                builder.setContentIntent(pendingIntent);
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = builder.build();
        // Setting FLAG_AUTO_CANCEL after build makes every posted notification dismiss on tap,
        // whatever setAutoCancel received above.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (message.getType() == Message.MessageType.CUSTOM_VIEW) {
            notification.bigContentView = getComplexNotificationView(message);
        }

        if (notificationManager != null) {
            // The message id is the notification id, so a later message with the same id replaces
            // the earlier notification.
            notificationManager.notify(message.getId(), notification);
        }
        // Sent even when no NotificationManager was found, so listeners hear of every message that
        // reaches this point.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION).putExtra("message", message.getTitle()));
    }

    /**
     * Inflates the notification layout. When the message has an image URL, it loads the picture
     * into it and hides infoText for non-interactive messages. Without an image URL, the layout is
     * returned unchanged.
     */
    private RemoteViews getComplexNotificationView(Message message) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification);
        Log.i("KuGO", getApplicationContext().getPackageName());

        if (message.getImageUrl() != null) {
            Bitmap image = ImageLoader.getInstance().loadImageSync(message.getImageUrl());

            if (!message.isInteractive()) {
                remoteViews.setInt(R.id.infoText, "setVisibility", View.GONE);
            }
            remoteViews.setImageViewBitmap(R.id.notificationPicture, image);
        }

        return remoteViews;
    }
}
