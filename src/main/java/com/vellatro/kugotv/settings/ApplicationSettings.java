/*
 * Holds the one settings object that supplies backend URLs and the provider authority, with its
 * class chosen at runtime. initWithWrapper must run before any getSettings call. It creates an
 * instance of the given ApplicationSettingsBase subclass by reflection, and a later call replaces
 * the current instance.
 */
package com.vellatro.kugotv.settings;

public final class ApplicationSettings {

    /**
     * Null until initWithWrapper runs. While it is null, getSettings throws IllegalStateException
     * rather than returning null.
     */
    private static ApplicationSettingsBase INSTANCE;

    public static final String LOG_TAG = "KuGO";

    public static final String SID_NAME = "SID_NAME";
    public static final String SID = "SID";
    public static final String USERNAME_KEY = "REMEMBER_ME_USERNAME";
    public static final String PASSWORD_KEY = "REMEMBER_ME_PASSWORD";
    public static final String REMEMBER_ME_KEY = "REMEMBER_ME_FLAG";
    public static final String CODE_REQUIRED_KEY = "CODE_REQUIRED";
    public static final String CHANNEL_PASSWORD_KEY = "PROTECTED_CHANNEL_PASSWORD";
    public static final String LAST_LOGIN_KEY = "LAST_LOGIN_TIMESTAMP";
    public static final String LOCALE_KEY = "APP_LOCALE";
    public static final String TC_ACCEPTED_KEY = "TC_ACCEPTED";

    private ApplicationSettings() {
    }

    public static ApplicationSettingsBase getSettings() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Singleton instance is not initialized! Please call initWithWrapper(wrapper) method first.");
        }
        return INSTANCE;
    }

    /**
     * settingsClass needs an accessible no-argument constructor. If reflection fails, the declared
     * exception propagates before the assignment, so any previous instance stays in place.
     */
    public static void initWithWrapper(final Class<? extends ApplicationSettingsBase> settingsClass) throws InstantiationException, IllegalAccessException {
        INSTANCE = settingsClass.newInstance();
    }

    /**
     * Contract for one backend configuration. Each getter returns a URL template or the content
     * provider authority string.
     */
    public static abstract class ApplicationSettingsBase {
        public abstract String getBaseUrl();
        public abstract String getChannelsUrl();
        public abstract String getVodListUrl();
        public abstract String getRadiosUrl();
        public abstract String getLoginUrl();
        public abstract String getLogoutUrl();
        public abstract String getChannelEpgUrl();
        public abstract String getPlayableUrl();
        public abstract String getRecentMoviesUrl();
        public abstract String getRecommendedMoviesUrl();
        public abstract String getForgottenPasswordUrl();
        public abstract String getChangePasswordUrl();
        public abstract String getContentProviderAuthority();
        public abstract String getNotificationsUrl();
        public abstract String getAccountInfoUrl();
    }
}
