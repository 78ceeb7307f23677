/*
 * Sets up process-wide services and holds the session identifier pair and the UI locale.
 * attachBaseContext runs first: it reads the locale from the default preferences, wraps the base
 * context with it and starts crash reporting. onCreate then initializes settings and the image
 * loader, restores the session pair from a separate named preference file, schedules an hourly
 * broadcast alarm, and builds the user agent and one shared OkHttp client. The build...Factory
 * methods use that user agent and client, so they depend on onCreate having run.
 * onConfigurationChanged reapplies the stored locale.
 */
package com.vellatro.kugotv;

import static com.vellatro.kugotv.ApplicationConstants.LOG_TAG;
import static com.vellatro.kugotv.ApplicationConstants.PREFERENCES_NAME;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.vellatro.kugotv.broadcast.NotificationAlarmReceiver;
import com.vellatro.kugotv.settings.ApplicationSettings;
import com.vellatro.kugotv.settings.VellatroApplicationSettings;
import com.vellatro.kugotv.support.ContextWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

@ReportsCrashes(
        formUri = "http://203.0.113.10:9000/crash-reporter/api/crash-accept",
        formUriBasicAuthLogin = "YOUR_CRASH_REPORT_LOGIN",
        formUriBasicAuthPassword = "YOUR_CRASH_REPORT_PASSWORD",
        httpMethod = HttpSender.Method.POST,
        reportType = HttpSender.Type.JSON
)
public class VellatroApplication extends MultiDexApplication {

    /**
     * sidName and sid together form the session; if either is null, isLoginNeeded returns true.
     */
    private String sidName;
    private String sid;
    private String userAgent;
    private OkHttpClient okHttpClient;
    private PendingIntent pendingIntent;
    /**
     * This default holds until attachBaseContext parses the saved locale; onConfigurationChanged
     * reapplies the locale only while it is non-null.
     */
    private Locale locale = Locale.ENGLISH;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is rethrown unchecked, so the app stops at startup instead of running
            // without settings.
            ApplicationSettings.initWithWrapper(VellatroApplicationSettings.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            throw new RuntimeException(e);
        }
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        final boolean rememberMe = prefs.getBoolean("REMEMBER_ME_FLAG", false);
        // Without the remember-me flag the saved pair is ignored, both fields stay null, and
        // isLoginNeeded reports true.
        if (rememberMe) {
            sid = prefs.getString("SID", null);
            sidName = prefs.getString("SID_NAME", null);
        }
        Log.d(LOG_TAG, String.format(Locale.US , "Application has been created. SID Name: %s, SID: %s", sidName, sid));
        final Intent intent = new Intent(getApplicationContext(), NotificationAlarmReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // start, so setupAlarmManager replaces the earlier alarm instead of adding a second one,
        // and cancelAlarmManager can cancel it.
        pendingIntent = PendingIntent.getBroadcast(this, 257, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setupAlarmManager();
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        // Stetho's network interceptor sees each request made through this shared client, which is
        // passed to the OkHttp and Icy factories below.
        okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()).build();
        Stetho.initializeWithDefaults(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cancelAlarmManager();
    }

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        // The value is a language and an optional country joined by an underscore. "en_US" yields
        // Locale("en", "US"), "fr" yields Locale("fr"), and "_" splits into an empty array, which
        // falls back to English.
        String localeStr = prefs.getString("APP_LOCALE", "en_US");

        String[] localeArray = localeStr.split("_");
        if (localeArray.length > 0) {
            if (localeArray.length == 1) {
                locale = new Locale(localeArray[0]);
            } else {
                locale = new Locale(localeArray[0], localeArray[1]);
            }
        } else {
            locale = Locale.ENGLISH;
        }
        // The wrapped context carries the chosen locale before onCreate runs, and ACRA.init
        // follows so crash reporting is active from this early point.
        super.attachBaseContext(ContextWrapper.wrap(base, locale));
        ACRA.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Sets the JVM default locale, and on API 24 and later the display category as well. It
        // then forces the incoming configuration to the app locale before the superclass passes it
        // on, so a system language change does not replace the chosen locale.
        if (locale != null) {
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale.setDefault(Locale.Category.DISPLAY, locale);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                newConfig.setLocale(locale);
                createConfigurationContext(newConfig);
            } else {
                newConfig.locale = locale;
                Resources res = getResources();
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public String getSidName() {
        return sidName;
    }

    public void setSidName(String sidName) {
        this.sidName = sidName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isLoginNeeded() {
        return this.sidName == null || this.sid == null;
    }

    public Locale getLocale() {
        return locale;
    }

    private void setupAlarmManager() {

        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so the receiver fires soon after startup and then
        // about once an hour. RTC_WAKEUP wakes the device, and inexact timing lets the system
        // batch the alarm.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    private void cancelAlarmManager() {
        if (pendingIntent!=null) {
            final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }

    /**
     * DefaultDataSourceFactory serves local file, asset and content URIs itself and hands http(s)
     * URIs to the given HTTP factory.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        final HttpDataSource.Factory httpDataSourceFactory = buildHttpDataSourceFactory(bandwidthMeter);
        return new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);
    }

    public DataSource.Factory buildOkDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        final HttpDataSource.Factory okHttpDataSourceFactory = buildOkHttpDataSourceFactory(bandwidthMeter);
        return new DefaultDataSourceFactory(this, bandwidthMeter, okHttpDataSourceFactory);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public HttpDataSource.Factory buildOkHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new OkHttpDataSourceFactory(okHttpClient, userAgent, bandwidthMeter);
    }

    public HttpDataSource.Factory buildIcyHttpDataSourceFactory(IcyHttpDataSource.IcyHeadersListener listener, IcyHttpDataSource.IcyMetadataListener metadataListener) {
        IcyHttpDataSourceFactory.Builder builder = new IcyHttpDataSourceFactory.Builder(okHttpClient);
        builder.setUserAgent(userAgent);
        // Both listeners are optional; a null one is not registered on the builder.
        if (listener != null) {
            builder.setIcyHeadersListener(listener);
        }
        if (metadataListener != null) {
            builder.setIcyMetadataChangeListener(metadataListener);
        }
        return builder.build();
    }
}
