/*
 * Fetches a radio list over HTTP on a background thread and hands the outcome to a listener on the
 * UI thread. doInBackground fills a URL template from settings with two parameters, asks for XML,
 * and parses a 200 answer through RestClientUtil into a RadioListResponse. Any other status is
 * saved in responseCode and null is returned. onPostExecute then routes by the result's runtime
 * type: ErrorResponse goes to the failure callback, RadioListResponse to success, and null to the
 * bad-response callback with the saved code.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.RadioListResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoadRadiosTask extends AsyncTask<String, Void, ResponseBase> {
    private LoadRadiosTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LoadRadiosTask(LoadRadiosTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // params must hold at least two values, username then password; with fewer,
            // ArrayIndexOutOfBoundsException escapes, because only IOException is caught.
            String username = params[0];
            String password = params[1];
            ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();

            // Both values are URL-encoded as UTF-8 before they fill the template's first two
            // format specifiers, so characters such as & or spaces cannot break the query.
            URL url = new URL(String.format(settings.getRadiosUrl(),
                    URLEncoder.encode(username, "utf-8"),
                    URLEncoder.encode(password, "utf-8")));

            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Accept", "application/xml");

            // A non-200 status skips parsing; returning null with the code saved makes
            // onPostExecute call onLoadRadiosBadResponse with that status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = connection.getResponseCode();
                return null;
            }
            InputStream inputStream = connection.getInputStream();

            return RestClientUtil.getResponse(RadioListResponse.class, inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an IOException, so responseCode is still -1 and the listener sees -1
        // for, say, a failed connection.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLoadRadiosPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase response) {
        super.onPostExecute(response);

        // A ResponseBase of any other subtype fires no callback at all.
        if ((response instanceof ErrorResponse) && listener != null) {
            listener.onLoadRadiosFailed((ErrorResponse)response);
        } else if ((response instanceof RadioListResponse) && listener != null) {
            listener.onLoadRadiosSuccess((RadioListResponse)response);
        } else if (response == null && listener != null) {
            listener.onLoadRadiosBadResponse(responseCode);
        }
    }

    public interface LoadRadiosTaskListener {
        void onLoadRadiosSuccess(RadioListResponse response);
        void onLoadRadiosFailed(ErrorResponse response);
        void onLoadRadiosPreExecute();
        void onLoadRadiosBadResponse(int code);
    }
}
