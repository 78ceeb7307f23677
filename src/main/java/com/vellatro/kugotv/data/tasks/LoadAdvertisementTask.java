/*
 * Fetches an XML notification document for an advertisement from the notifications endpoint off
 * the UI thread and hands the parsed result to a listener on the UI thread. doInBackground derives
 * a file name, requests it and parses a 200 body as NotificationResponse, keeping any other status
 * in responseCode. onPostExecute then routes by the result's runtime type.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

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
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class LoadAdvertisementTask extends AsyncTask<String, Void, ResponseBase> {
    private LoadAdvertisementTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    public LoadAdvertisementTask(LoadAdvertisementTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection con = null;
        ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();

        String fileName;
        try {
            // With params[0] = "promo" the name is "promo.xml". A call with no params throws
            // ArrayIndexOutOfBoundsException, which the catch turns into the fallback. A null
            // first param gives "null.xml" rather than the fallback.
            fileName = String.format(Locale.US, "%s.xml", params[0]);
        } catch (Exception e) {
            // No name given: fall back to the current CET time in seconds
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
            // Integer division drops the milliseconds: 1000500 ms yields "1000.xml".
            fileName = String.format(Locale.US, "%d.xml", calendar.getTimeInMillis() / 1000);
        }

        try {
            // "?type=5" is appended to the configured notifications URL before formatting, and the
            // encoded file name is the only format argument.
            URL receiveUrl = new URL(String.format(
                settings.getNotificationsUrl() + "?type=5",
                URLEncoder.encode(fileName, "utf-8")
            ));

            con = (HttpURLConnection) receiveUrl.openConnection();
            con.setRequestProperty("Accept", "application/xml");

            // Only a 200 answer is parsed; any other status is stored and the method returns null,
            // so onPostExecute can report it. The repeated getResponseCode call returns the stored
            // status.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.responseCode = con.getResponseCode();

                return null;
            }

            InputStream in = con.getInputStream();

            // The stream is parsed before the finally block disconnects, because the return value
            // is computed first.
            return RestClientUtil.getResponse(NotificationResponse.class, in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IOException, with responseCode still -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onLoadAdvertisementPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        super.onPostExecute(responseBase);

        // An ErrorResponse goes to Failed, a NotificationResponse to Success, and null to
        // BadResponse, which receives -1 after an IOException. Any other non-null type, or a null
        // listener, reaches no callback.
        if (responseBase instanceof ErrorResponse && this.listener != null) {
            this.listener.onLoadAdvertisementFailed((ErrorResponse) responseBase);
        } else if (responseBase instanceof NotificationResponse && this.listener != null) {
            this.listener.onLoadAdvertisementSuccess((NotificationResponse) responseBase);
        } else if (responseBase == null && this.listener != null) {
            this.listener.onLoadAdvertisementBadResponse(this.responseCode);
        }
    }

    /**
     * Callbacks run on the UI thread; PreExecute fires before the request starts.
     */
    public interface LoadAdvertisementTaskListener {
        void onLoadAdvertisementPreExecute();
        void onLoadAdvertisementFailed(ErrorResponse error);
        void onLoadAdvertisementBadResponse(int responseCode);
        void onLoadAdvertisementSuccess(NotificationResponse result);
    }
}
