/*
 * Supplies the recent-movies request to LoadVodListBaseTask. setupParameters stores token, sid and
 * lang from the execute arguments, and getUrl later fills the settings template with them,
 * URL-encoded, in that order.
 */
package com.vellatro.kugotv.data.tasks;

import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LoadRecentVodListTask extends LoadVodListBaseTask {

    private String token;
    private String sid;
    private String lang;

    public LoadRecentVodListTask(LoadVodListBaseTaskListener listener) {
       super(listener);
    }

    @Override
    protected void setupParameters(String[] params) {
        // Runs on the background thread just before getUrl, so params needs at least three
        // entries.
        token = params[0];
        sid = params[1];
        lang = params[2];
    }

    @Override
    protected URL getUrl() throws UnsupportedEncodingException, MalformedURLException {
        return new URL(String.format(ApplicationSettings.getSettings().getRecentMoviesUrl(),
                URLEncoder.encode(token, "utf-8"),
                URLEncoder.encode(sid, "utf-8"),
                URLEncoder.encode(lang, "utf-8")));
    }
}
