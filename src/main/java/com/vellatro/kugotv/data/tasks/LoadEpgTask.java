/*
 * Loads one day of programme guide data for a single channel as JSON off the UI thread.
 * doInBackground computes a time window from today's CET midnight and the channel's maximum delay,
 * requests it, and extracts the part of the JSON keyed by the channel id. onPostExecute hands the
 * result, the channel and the task itself to a listener on the UI thread. The channel given to the
 * constructor must be non-null, since the background step reads it.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.data.client.EpgResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LoadEpgTask extends AsyncTask<String, Void, ResponseBase> {
    /**
     * One mapper is shared by every instance and is used only to read the JSON tree.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    private Channel channel;

    private LoadEpgTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    private LoadEpgTask() {

    }

    public LoadEpgTask(Channel channel, LoadEpgTaskListener listener) {
        this();
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    protected ResponseBase doInBackground(String... params) {
        HttpURLConnection con = null;

        ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();

        Calendar maxDelayDate = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        // Subtracting through set relies on the Calendar rolling over. At 10:05 with a 30-minute
        // delay, MINUTE becomes -25, which normalises to 09:35; at 00:20 with a delay of 60 it
        // reaches 23:20 of the previous day.
        maxDelayDate.set(Calendar.MINUTE, maxDelayDate.get(Calendar.MINUTE) - this.channel.getMaxDelay());

        Date maxDelay = maxDelayDate.getTime();

        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        // Clearing the fields from milliseconds up to hours gives today's 00:00:00.000 in CET, the
        // bound compared below.
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);

        Date startTime = start.getTime();

        String startDate = ApplicationConstants.COMPAT_DATE.format(startTime);
        String startTimestamp = ApplicationConstants.COMPAT_TIMESTAMP.format(maxDelay);
        // The window always ends at the last second of today.
        String endTimestamp = startDate + "235959";

        // Start at midnight unless the channel's delay reaches back into the previous day
        if (maxDelay.after(startTime)) {
            // In the 09:35 example the start becomes midnight. With 23:20 of the previous day, the
            // formatted delay time stays the start.
            startTimestamp = startDate + "000000";
        }

        try {
            // The channel id goes in unencoded as the first argument, followed by the two encoded
            // timestamps.
            URL receiveUrl = new URL(String.format(
                settings.getChannelEpgUrl(),
                this.channel.getId(),
                URLEncoder.encode(startTimestamp, "utf-8"),
                URLEncoder.encode(endTimestamp, "utf-8")
            ));

            con = (HttpURLConnection) receiveUrl.openConnection();
            // This endpoint is asked for JSON, unlike the XML requested by the other tasks.
            con.setRequestProperty("Accept", "application/json");

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.responseCode = con.getResponseCode();

                return null;
            }

            InputStream in = con.getInputStream();

            // The top-level JSON object is indexed by the channel id as text, for example "42" for
            // id 42, and only that member is passed on. The tree is read fully before finally
            // disconnects.
            return RestClientUtil.getJsonResponse(EpgResponse.class, objectMapper.readTree(in)
                .get(String.valueOf(this.channel.getId())));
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
            this.listener.onLoadEpgPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        super.onPostExecute(responseBase);

        if (this.listener == null) { return; }

        if (responseBase instanceof ErrorResponse) {
            this.listener.onLoadEpgFailed((ErrorResponse) responseBase);
        } else if (responseBase instanceof EpgResponse) {
            // The task itself is passed back together with its channel, so a listener running
            // several loads can match each result to its request.
            this.listener.onLoadEpgSuccess(this.channel, (EpgResponse) responseBase, this);
        } else if (responseBase == null) {
            // responseCode is -1 here when the request failed with an IOException.
            this.listener.onLoadEpgBadResponse(this.responseCode);
        }
    }

    public interface LoadEpgTaskListener {
        void onLoadEpgPreExecute();
        void onLoadEpgFailed(ErrorResponse error);
        void onLoadEpgBadResponse(int responseCode);
        void onLoadEpgSuccess(Channel channel, EpgResponse result, LoadEpgTask task);
    }
}
