/*
 * Applies the language stored under "APP_LOCALE" (default "en_US") by wrapping the base context
 * before resources load, and keeps the parsed Locale for getUserLocale.
 */
package com.vellatro.kugotv.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.vellatro.kugotv.support.ContextWrapper;

import java.util.Locale;

public abstract class AppBaseActivity extends AppCompatActivity {

    protected Locale mUserLocale;

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String userLocale = preferences.getString("APP_LOCALE", "en_US");
        // For example, "pt_BR" gives Locale("pt", "BR"), "de" gives Locale("de"), and a lone "_"
        // splits to an empty array, so English is kept; any parts after the second are ignored.
        String localeParts[] = userLocale.split("_");
        mUserLocale = Locale.ENGLISH;

        if (localeParts.length > 0) {
            mUserLocale = localeParts.length == 1 ? new Locale(localeParts[0]) : new Locale(localeParts[0], localeParts[1]);
        }

        super.attachBaseContext(ContextWrapper.wrap(newBase, mUserLocale));
    }

    public Locale getUserLocale() {
        return mUserLocale;
    }

}
