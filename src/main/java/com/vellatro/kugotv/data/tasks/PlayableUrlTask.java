/*
 * Builds a query from a channel URL, a session name and value, and an optional delay, then posts
 * it as a request body and parses the XML answer into a ResponseBase off the UI thread.
 * doInBackground returns either a parsed response or null, and stores any non-200 status in
 * responseCode for onPostExecute to read. onPostExecute picks the listener callback from that
 * result. onPreExecute fires first, then at most one of success, failed or bad-response. The delay
 * given at construction shapes the request and is also attached to a successful response.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.client.RestClientUtil;
import com.vellatro.kugotv.data.models.Delay;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Fetches a playable stream URL for one channel. Results reach the listener on the UI thread.
 */
public class PlayableUrlTask extends AsyncTask<String, Void, ResponseBase> {

    /**
     * May be null; every callback is guarded, so a task without a listener still runs but reports
     * nothing.
     */
    private LoadPlayableUrlTaskListener listener;
    /**
     * Null means live playback: the request carries no delay fields and the stream URL gets no
     * seconds suffix.
     */
    private Delay delay;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;

    /**
     * Only reached through the chained public constructors.
     */
    private PlayableUrlTask() {
    }

    public PlayableUrlTask(LoadPlayableUrlTaskListener listener) {
        this();
        this.listener = listener;
    }

    public PlayableUrlTask(LoadPlayableUrlTaskListener listener, Delay delay) {
        this(listener);
        this.delay = delay;
    }

    @Override
    protected final ResponseBase doInBackground(String... strings) {

        // Arguments are positional: the channel URL, then the sid name, then the sid value. The
        // URL must already hold a '?' query, because parameters are appended with '&' and later
        // split at the '?'. Fewer than three arguments throws ArrayIndexOutOfBoundsException.
        String url = strings[0];
        String sidName = strings[1];
        String sid = strings[2];

        String requestURL = "";

        try {
            if (delay != null) {
                // Example: a delay of 5 minutes with 30 seconds remaining adds delay=6&seconds=30.
                // Locale.US keeps the %d digits in ASCII whatever the device locale is.
                requestURL = String.format(Locale.US, "%s&sid_name=%s&sid=%s&delay=%d&seconds=%d&s=1", url, URLEncoder.encode(sidName, "utf-8"), URLEncoder.encode(sid, "utf-8"), delay.getMinutes() + 1, delay.getSecondsRemain());
            } else {
                // Live request. The sid name and sid are URL-encoded so that an '&' or '=' inside
                // them cannot split the query.
                requestURL = String.format("%s&sid_name=%s&sid=%s&s=1&pid=go4yu", url, URLEncoder.encode(sidName, "utf-8"), URLEncoder.encode(sid, "utf-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        HttpURLConnection urlConnection = null;

        try {
            // The query string is sent as the POST body to the bare endpoint
            int queryStart = requestURL.indexOf('?');
            URL endpoint = new URL(requestURL.substring(0, queryStart));

            // Everything after the '?' becomes the body, for example "id=7&sid_name=...&s=1".
            String params = requestURL.substring(queryStart + 1);

            urlConnection = (HttpURLConnection) endpoint.openConnection();

            urlConnection.setRequestMethod("POST");
            // Needed before getOutputStream, otherwise the connection refuses to send a body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept", "application/xml");

            OutputStream out = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

            writer.write(params);
            writer.flush();

            // Closing the writer completes the body before getResponseCode sends the request and
            // reads the status.
            writer.close();

            // A non-200 status yields null, and onPostExecute reports it with its code.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = urlConnection.getResponseCode();
                return null;
            }

            InputStream stream = urlConnection.getInputStream();

            // The runtime type of the parsed object decides which callback onPostExecute chooses.
            return RestClientUtil.getResponse(PlayableUrlResponse.class, stream);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs after the return too, so the body must be fully read inside getResponse
                // before the connection is dropped.
                urlConnection.disconnect();
            }
        }

        // On I/O failure null is returned, which onPostExecute reports as a bad response with -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            // Runs on the UI thread before doInBackground starts.
            listener.onLoadPlayableUrlPreExecute();
        }
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
        super.onPostExecute(responseBase);

        // A null result is a bad response; any other ResponseBase subtype reaches no callback.
        if (responseBase == null && listener != null) {
            listener.onLoadPlayableUrlBadResponse(responseCode);
        } else if (responseBase instanceof ErrorResponse && listener != null) {
            listener.onLoadPlayableUrlFailed((ErrorResponse) responseBase);
        } else if (responseBase instanceof PlayableUrlResponse && listener != null) {
            PlayableUrlResponse response = (PlayableUrlResponse) responseBase;
            // The delay, or null for live, travels with the response so the listener knows which
            // mode was requested.
            response.setDelay(delay);

            // Example: with 30 seconds remaining, "...?x=1" becomes "...?x=1&seconds=30". This is
            // skipped when the server's URL already carries seconds=.
            if (delay != null && !response.getStreamUrl().contains("seconds=")) {
                response.setStreamUrl(response.getStreamUrl() + "&seconds=" + String.valueOf(delay.getSecondsRemain()));
            }

            listener.onLoadPlayableUrlSuccess(response);
        }
    }

    public Delay getDelay() {
        return delay;
    }

    /**
     * All four methods are called on the UI thread from onPreExecute and onPostExecute.
     */
    public interface LoadPlayableUrlTaskListener {

        void onLoadPlayableUrlPreExecute();

        void onLoadPlayableUrlSuccess(PlayableUrlResponse playResponse);

        void onLoadPlayableUrlFailed(ErrorResponse errorResponse);

        void onLoadPlayableUrlBadResponse(int statusCode);
    }
}
