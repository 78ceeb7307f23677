/*
 * Sends a login, the old password and the new password twice as query values in one GET request
 * off the UI thread, then reports back through a listener on the UI thread. doInBackground builds
 * the URL and reads the body only for a 200 answer; for any other status it leaves the code in
 * responseCode. onPostExecute then picks the callbacks from the parsed result and that field. The
 * task expects four strings, in the order read below.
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

public final class ChangePasswordTask extends AsyncTask<String, Void, ResponseBase> {
    private ChangePasswordTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public ChangePasswordTask(ChangePasswordTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection con = null;

        // At least four params are required; fewer throws ArrayIndexOutOfBoundsException here,
        // outside the try block.
        String login                = params[0];
        String oldPassword          = params[1];
        String newPassword          = params[2];
        String newPasswordConfirm   = params[3];

        try {
            // Each value is percent-encoded as UTF-8 before it fills the settings' format string
            // in order, so a space becomes + and & becomes %26. An encoding failure is an
            // IOException and ends in the catch below.
            URL receiveUrl = new URL(String.format(
                ApplicationSettings.getSettings().getChangePasswordUrl(),
                URLEncoder.encode(login, "utf-8"),
                URLEncoder.encode(oldPassword, "utf-8"),
                URLEncoder.encode(newPassword, "utf-8"),
                URLEncoder.encode(newPasswordConfirm, "utf-8")
            ));

            con = (HttpURLConnection) receiveUrl.openConnection();
            con.setRequestProperty("Accept", "application/xml");

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The second getResponseCode call returns the status already read, without a new
                // request. AsyncTask makes this background write visible to onPostExecute.
                this.responseCode = con.getResponseCode();

                return null;
            }

            InputStream in = con.getInputStream();

            // The body is parsed as ErrorResponse whatever it holds. The return value is computed
            // before the finally block disconnects.
            return RestClientUtil.getResponse(ErrorResponse.class, in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IOException, when responseCode is still -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onChangePasswordPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        if (this.listener == null) { return; }

        // A non-200 status gives two calls, BadResponse with the code and then Failed. After an
        // IOException only Failed is called. Any non-null result, of any subtype, goes to
        // onChangePasswordSuccess.
        if (responseBase == null) {
            if (this.responseCode != -1) {
                this.listener.onChangePasswordBadResponse(this.responseCode);
            }
            this.listener.onChangePasswordFailed();
        } else {
            this.listener.onChangePasswordSuccess(responseBase);
        }
    }

    /**
     * All callbacks run on the UI thread, and PreExecute fires before the request starts.
     */
    public interface ChangePasswordTaskListener {
        void onChangePasswordPreExecute();
        void onChangePasswordSuccess(ResponseBase result);
        void onChangePasswordFailed();
        void onChangePasswordBadResponse(int responseCode);
    }
}
