/*
 * Requests a password reset for one username with a GET to the configured forgotten-password URL,
 * and reports the outcome to a listener on the UI thread. doInBackground returns the parsed XML
 * answer, or null, and keeps any non-200 status in responseCode. onPostExecute maps a non-null
 * result to success and a null result to failure, calling bad-response first when a status was
 * captured.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ResetPasswordTask extends AsyncTask<String, Void, ResponseBase> {

    /**
     * When null, onPostExecute returns early and no result callback fires.
     */
    private ResetPasswordTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public ResetPasswordTask(ResetPasswordTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... args) {
        // Only the first argument is used; an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        String username = args[0];

        HttpURLConnection httpConnection = null;
        try {
            // The settings value is a format pattern whose single %s slot takes the encoded
            // username; for example "a b" is inserted as "a+b".
            URL url = new URL(String.format(ApplicationSettings.getSettings().getForgottenPasswordUrl(), URLEncoder.encode(username, "utf-8")));

            httpConnection = (HttpURLConnection) url.openConnection();
            // No method is set, so this is a GET with no body.
            httpConnection.setRequestProperty("Accept", "application/xml");

            // The status code is kept here; onPostExecute reports it and then, for the null that
            // follows, also calls onResetPasswordFailed.
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = httpConnection.getResponseCode();

                return null;
            }

            InputStream input = httpConnection.getInputStream();

            // The answer is read as ErrorResponse and handed to onResetPasswordSuccess as a plain
            // ResponseBase, leaving the listener to inspect it.
            return RestClientUtil.getResponse(ErrorResponse.class, input);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // Reached after an IOException; responseCode is still -1, so only onResetPasswordFailed
        // fires.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onResetPasswordPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        if (listener == null) {
            return;
        }

        if (responseBase == null) {
            // Example: a 500 gives onResetPasswordBadResponse(500) and then onResetPasswordFailed.
            // A network error gives only onResetPasswordFailed.
            if (responseCode != -1) {
                listener.onResetPasswordBadResponse(responseCode);
            }
            listener.onResetPasswordFailed();
        } else {
            listener.onResetPasswordSuccess(responseBase);
        }
    }

    public interface ResetPasswordTaskListener {

        void onResetPasswordPreExecute();

        void onResetPasswordSuccess(ResponseBase response);

        void onResetPasswordFailed();

        void onResetPasswordBadResponse(int statusCode);
    }
}
