/*
 * Fetches account information for a login and password off the UI thread and reports it through a
 * listener on the UI thread. doInBackground fills the configured account-info URL and parses a 200
 * XML body as AccountInfoResponse, recording any other status instead. onPostExecute routes the
 * result by its runtime type.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.data.client.AccountInfoResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoadInfoTask extends AsyncTask<String, Void, ResponseBase> {
    private LoadInfoTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LoadInfoTask(LoadInfoTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection con = null;

        // Two params are required, in this order; fewer throws ArrayIndexOutOfBoundsException
        // outside the try block.
        String login      = params[0];
        String password   = params[1];

        ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();

        try {
            // Both values are UTF-8 percent-encoded, so a password such as "a&b c" is sent as
            // "a%26b+c" and cannot add query parameters.
            URL receiveUrl = new URL(String.format(
                settings.getAccountInfoUrl(),
                URLEncoder.encode(login, "utf-8"),
                URLEncoder.encode(password, "utf-8")
            ));

            con = (HttpURLConnection) receiveUrl.openConnection();
            con.setRequestProperty("Accept", "application/xml");

            // A non-200 status ends the task with null and leaves the code for onPostExecute; the
            // repeated call returns the stored status.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.responseCode = con.getResponseCode();

                return null;
            }

            InputStream in = con.getInputStream();

            // Parsing completes before the finally block disconnects the connection.
            return RestClientUtil.getResponse(AccountInfoResponse.class, in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Only an IOException leads here, with responseCode still -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onLoadInfoPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        super.onPostExecute(responseBase);

        // An ErrorResponse goes to Failed, an AccountInfoResponse to Success, and null to
        // BadResponse with the status or -1. Any other type, or a null listener, gets no call.
        if (responseBase instanceof ErrorResponse && this.listener != null) {
            this.listener.onLoadInfoFailed((ErrorResponse) responseBase);
        } else if (responseBase instanceof AccountInfoResponse && this.listener != null) {
            this.listener.onLoadInfoSuccess((AccountInfoResponse) responseBase);
        } else if (responseBase == null && this.listener != null) {
            this.listener.onLoadInfoBadResponse(this.responseCode);
        }
    }

    public interface LoadInfoTaskListener {
        void onLoadInfoPreExecute();
        void onLoadInfoFailed(ErrorResponse error);
        void onLoadInfoBadResponse(int responseCode);
        void onLoadInfoSuccess(AccountInfoResponse result);
    }
}
