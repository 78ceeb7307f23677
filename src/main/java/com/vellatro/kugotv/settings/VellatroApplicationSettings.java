/*
 * Supplies one fixed backend configuration, and every getter returns a constant defined below.
 * Most values are String.format templates, so callers must pass arguments in the order and types
 * of the placeholders. A %d slot needs an integer value, while a %s slot accepts any object.
 */
package com.vellatro.kugotv.settings;

public final class VellatroApplicationSettings extends ApplicationSettings.ApplicationSettingsBase {

    @Override
    public String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    public String getChannelsUrl() {
        return CHANNELS_URL;
    }

    @Override
    public String getVodListUrl() {
        return VOD_URL;
    }

    @Override
    public String getRecentMoviesUrl() {
        return VOD_RECENT_URL;
    }

    @Override
    public String getRecommendedMoviesUrl() {
        return VOD_RECOMMENDED_URL;
    }

    @Override
    public String getRadiosUrl() {
        return RADIOS_URL;
    }

    @Override
    public String getLoginUrl() {
        return LOGIN_URL;
    }

    @Override
    public String getLogoutUrl() {
        return LOGOUT_URL;
    }

    @Override
    public String getChannelEpgUrl() {
        return CHANNEL_EPG_URL;
    }

    @Override
    public String getPlayableUrl() {
        return PLAYABLE_URL;
    }

    @Override
    public String getForgottenPasswordUrl() {
        return FORGOTTEN_PASSWORD_URL;
    }

    @Override
    public String getChangePasswordUrl() {
        return CHANGE_PASSWORD_URL;
    }

    @Override
    public String getContentProviderAuthority() {
        return CONTENT_PROVIDER_AUTHORITY;
    }

    @Override
    public String getNotificationsUrl() {
        return NOTIFICATION_URL;
    }

    @Override
    public String getAccountInfoUrl() {
        return ACCOUNT_INFO_URL;
    }

    /**
     * Every URL except the EPG one is built by appending to this base, so changing it moves all of
     * them together.
     */
    private static final String BASE_URL = "http://ott.provider.example";
    /**
     * Placeholders in order are sid_name, sid and lang. For example, format(CHANNELS_URL, "n",
     * "s", "en") ends in sid_name=n&sid=s&lang=en&type=mobile.
     */
    private static final String CHANNELS_URL = BASE_URL + "/channels/get_list?sid_name=%s&sid=%s&lang=%s&type=mobile";
    private static final String VOD_URL = BASE_URL + "/vods/get_list2/vod.json?sid_name=%s&sid=%s&lang=%s&series=1";
    private static final String VOD_RECENT_URL = BASE_URL + "/vods/get_recent_list2/vod.json?sid_name=%s&sid=%s&lang=%s";
    /**
     * Order is sid_name, sid, then the integer vid, then lang. Passing a string for vid makes
     * format throw.
     */
    private static final String VOD_RECOMMENDED_URL = BASE_URL + "/vods/get_recommended_list2/vod.json?sid_name=%s&sid=%s&vid=%d&lang=%s";
    /**
     * Only sid_name and sid; this one takes no language argument.
     */
    private static final String RADIOS_URL = BASE_URL + "/radios/get_list?sid_name=%s&sid=%s";
    /**
     * Placeholders are the login and the password, in that order.
     */
    private static final String LOGIN_URL = BASE_URL + "/login?login=%s&password=%s&type=mobile";
    private static final String LOGOUT_URL = BASE_URL + "/logout?sid_name=%s&sid=%s&type=mobile";
    /**
     * The integer channel id comes first, before sid_name and sid.
     */
    private static final String PLAYABLE_URL = BASE_URL + "/channels/get_url?cid=%d&sid_name=%s&sid=%s";
    /**
     * Not derived from BASE_URL. It uses its own port and fills an integer and then two strings as
     * path segments rather than as query parameters.
     */
    private static final String CHANNEL_EPG_URL = "http://ott.provider.example:8080/channels/get_epg/%d/%s/%s";
    private static final String FORGOTTEN_PASSWORD_URL = BASE_URL + "/clients/forgotten_password?login=%s&type=mobile";
    /**
     * Four strings in order: sid_name, sid, old password, then new password.
     */
    private static final String CHANGE_PASSWORD_URL = BASE_URL + "/change_password?sid_name=%s&sid=%s&oldpassword=%s&newpassword=%s";
    /**
     * A single path placeholder and no session parameters.
     */
    private static final String NOTIFICATION_URL = BASE_URL + "/mobile_notifications/get_list/%s";
    private static final String ACCOUNT_INFO_URL = BASE_URL + "/control/info/info.xml?sid_name=%s&sid=%s";

    /**
     * Not a URL and not formatted; getContentProviderAuthority returns it as is.
     */
    private static final String CONTENT_PROVIDER_AUTHORITY = "com.gss_media.iptv.provider";
}
