/*
 * Holds app-wide constants: a log tag, names of preference and storage keys, date formats with a
 * fixed locale, activity request codes, system UI flags and a list size limit.
 */
package com.vellatro.kugotv;

import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ApplicationConstants {

    public static final String LOG_TAG = "KuGO";
    public static final String FAVORITE_CHANNELS = "com.gss_media.iptv.favorites";
    public static final String VOD_PLAYBACK_TIME = "com.gss_media.iptv.vod-playback";
    public static final String PREFERENCES_NAME = "com.gss_media.iptv.preferences";
    public static final String IS_UP_TO_DATE = "isUpToDate";
    /**
     * Locale.US makes these fixed-width digit patterns independent of the device locale.
     */
    public static final DateFormat COMPAT_TIMESTAMP = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public static final DateFormat COMPAT_DATE = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Formats two zero-padded numbers; for example, String.format(TIME_STR_FORMAT, 5, 7) gives
     * "05:07".
     */
    public static final String TIME_STR_FORMAT = "%02d:%02d";

    public static final int REQUEST_LOGIN_ACT = 1;
    public static final int REQUEST_DATA_SYNC = 2;
    public static final int REQUEST_APP_OPEN = 3;

    /**
     * Combined into one bitmask that hides the status and navigation bars while keeping the layout
     * stable; in sticky immersive mode, bars that are swiped in hide again.
     */
    public static final int PLAYER_VIEW_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static final int COMPACT_VOD_LIST_ITEMS_LIMIT = 6;

}
