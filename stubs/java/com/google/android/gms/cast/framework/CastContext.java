package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Cast's CastContext (Play services are not served): one per application. It
 * asks the OptionsProvider that the manifest names under OPTIONS_PROVIDER_CLASS_NAME for its
 * options, as the framework does, and holds the session manager.
 */
public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The application's instance, made on first use. A new application (as each test run makes)
     * gets a new one, with no session.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            readCastOptions(applicationContext);
            sharedInstance = new CastContext(applicationContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    private static CastOptions readCastOptions(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (className == null) {
                throw new IllegalStateException("The manifest names no OptionsProvider under the meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            OptionsProvider optionsProvider = (OptionsProvider) Class.forName(className).newInstance();
            return optionsProvider.getCastOptions(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the Cast options", e);
        }
    }
}
