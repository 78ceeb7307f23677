/*
 * Builds a context whose resources resolve with a given locale. wrap copies the current
 * configuration and sets the locale on the copy. From API 17 it derives a new configuration
 * context. On older releases it updates the given context's resources in place and wraps that
 * context.
 */
package com.vellatro.kugotv.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * A context whose configuration carries the user's chosen locale, so that its resources resolve
 * in that language.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Resources resources = context.getResources();
        // A copy, so setLocale does not edit the object that getResources hands out; the pre-17
        // branch then pushes the copy into those resources anyway.
        Configuration configuration = new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = newLocale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return new ContextWrapper(context);
    }
}
