/*
 * Sends login credentials as query parameters on a background thread and reports the outcome to a
 * listener on the UI thread. doInBackground fills the login URL template from settings, asks for
 * XML, and parses a 200 answer through RestClientUtil into a LoginResponse. A non-200 status is
 * saved in responseCode and null is returned. onPostExecute routes by the runtime type of the
 * result to the failed, success or bad-response callback.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.LoginResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class LoginTask extends AsyncTask<String, Void, ResponseBase> {
    private LoginTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LoginTask(LoginTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // params must hold username then password; with fewer entries, the exception is not
            // caught by the IOException handler.
            String username = params[0];
            String password = params[1];

            // Both credentials are UTF-8 URL-encoded so reserved characters cannot alter the query
            // string.
            URL url = new URL(String.format(ApplicationSettings.getSettings().getLoginUrl(),
                    URLEncoder.encode(username, "utf-8"),
                    URLEncoder.encode(password, "utf-8")));

            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Accept", "application/xml");

            // Any status but 200 skips parsing; the saved code later reaches onLoginBadResponse.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = connection.getResponseCode();
                return null;
            }
            InputStream inputStream = connection.getInputStream();

            return RestClientUtil.getResponse(LoginResponse.class, inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after an IOException with responseCode still -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLoginPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase response) {
        super.onPostExecute(response);

        // A result that is neither type nor null triggers no callback.
        if ((response instanceof ErrorResponse) && listener != null) {
            listener.onLoginFailed((ErrorResponse)response);
        } else if ((response instanceof LoginResponse) && listener != null) {
            listener.onLoginSuccess((LoginResponse)response);
        } else if (response == null && listener != null) {
            listener.onLoginBadResponse(responseCode);
        }
    }

    public interface LoginTaskListener {
        void onLoginSuccess(LoginResponse response);
        void onLoginFailed(ErrorResponse response);
        void onLoginPreExecute();
        void onLoginBadResponse(int code);
    }
};
