/*
 * Calls a logout URL built from two parameters and tells a listener whether the server answered
 * 200; no response body is read. doInBackground returns true only for a 200 answer. It saves any
 * other status in responseCode and returns false. onPostExecute maps false to failure callbacks.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class LogoutTask extends AsyncTask<String, Void, Boolean> {
    private LogoutTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LogoutTask(LogoutTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            String username = params[0];
            String password = params[1];

            URL url = new URL(String.format(ApplicationSettings.getSettings().getLogoutUrl(),
                    URLEncoder.encode(username, "utf-8"),
                    URLEncoder.encode(password, "utf-8")));

            connection = (HttpURLConnection)url.openConnection();

            // Only status 200 counts as success; a redirect or 204, for example, falls through as
            // a failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }

            responseCode = connection.getResponseCode();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after an IOException, leaving responseCode at -1.
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLogoutPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Without a listener the result is discarded.
        if (listener == null) {
            return;
        }

        if (result != null && result) {
            listener.onLogoutSuccess();
        } else {
            // A non-200 answer fires the bad-response callback and then the failed callback. For
            // example, a 401 gives onLogoutBadResponse(401) and then onLogoutFailed(). An
            // IOException leaves -1, so only onLogoutFailed runs.
            if (responseCode != -1) {
                listener.onLogoutBadResponse(responseCode);
            }
            listener.onLogoutFailed();
        }
    }

    public interface LogoutTaskListener {
        void onLogoutSuccess();
        void onLogoutFailed();
        void onLogoutPreExecute();
        void onLogoutBadResponse(int code);
    }
};
