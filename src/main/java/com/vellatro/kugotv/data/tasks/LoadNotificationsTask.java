/*
 * Asks the notifications endpoint for notifications, sending the time of the last load kept in
 * CachedData, and reports the parsed XML to a listener on the UI thread. doInBackground formats
 * that time, requests it and parses a 200 body as NotificationResponse, recording any other
 * status. onPostExecute routes by the result's runtime type. The task reads no execute params.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.NotificationResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoadNotificationsTask extends AsyncTask<String, Void, ResponseBase> {
    private LoadNotificationsTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LoadNotificationsTask(LoadNotificationsTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection con = null;

        ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();
        // The cached time is read on the background thread each time the task runs. Nothing in
        // this task changes it, so two runs with an unchanged cache send the same timestamp.
        String lastNotificationLoad = ApplicationConstants.COMPAT_TIMESTAMP
            .format(CachedData.getInstance().getLastNotificationLoad());

        try {
            // The encoded timestamp is the only format argument to the configured notifications
            // URL.
            URL receiveUrl = new URL(String.format(
                settings.getNotificationsUrl(),
                URLEncoder.encode(lastNotificationLoad, "utf-8")
            ));

            con = (HttpURLConnection) receiveUrl.openConnection();
            con.setRequestProperty("Accept", "application/xml");

            // Any status other than 200 is stored and ends the task with null; the repeated call
            // returns the status already read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.responseCode = con.getResponseCode();

                return null;
            }

            InputStream in = con.getInputStream();

            // The parse completes before finally disconnects, because the return value is
            // evaluated first.
            return RestClientUtil.getResponse(NotificationResponse.class, in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IOException, including a failed UTF-8 encode, with responseCode
        // still -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onLoadNotificationsPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        super.onPostExecute(responseBase);

        // An ErrorResponse goes to Failed, a NotificationResponse to Success, and null to
        // BadResponse with the status or -1. Other types and a null listener get no callback.
        if (responseBase instanceof ErrorResponse && this.listener != null) {
            this.listener.onLoadNotificationsFailed((ErrorResponse) responseBase);
        } else if (responseBase instanceof NotificationResponse && this.listener != null) {
            this.listener.onLoadNotificationsSuccess((NotificationResponse) responseBase);
        } else if (responseBase == null && this.listener != null) {
            this.listener.onLoadNotificationsBadResponse(this.responseCode);
        }
    }

    /**
     * All four callbacks run on the UI thread; PreExecute fires before the request begins.
     */
    public interface LoadNotificationsTaskListener {
        void onLoadNotificationsPreExecute();
        void onLoadNotificationsFailed(ErrorResponse error);
        void onLoadNotificationsBadResponse(int responseCode);
        void onLoadNotificationsSuccess(NotificationResponse result);
    }
}
