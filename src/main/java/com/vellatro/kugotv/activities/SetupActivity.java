/*
 * Lets the user pick the app language from a radio group. onLanguageChanged stores the choice in
 * two preference stores, applies it to the default Locale and the base resources, and restarts the
 * app from LoaderActivity in a fresh task.
 */
package com.vellatro.kugotv.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.vellatro.kugotv.R;

import java.util.Locale;

public class SetupActivity extends AppBaseActivity {

    public static final String INTENT_FILTER_ACTION = SetupActivity.class.getCanonicalName() + ".DISPLAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        RadioGroup langRadioGroup = (RadioGroup) findViewById(R.id.langRadioGroup);
        langRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two language buttons are handled; any other checked id does nothing.
                switch(checkedId) {

                    case R.id.enRadioButton:
                        onLanguageChanged(R.string.lang_english);
                        break;
                    case R.id.sqRadioButton:
                        onLanguageChanged(R.string.lang_albanian);
                        break;
                }
            }
        });
    }

    public void onLanguageChanged(int lang) {
        Locale locale;
        // Any id other than lang_albanian falls back to English. For example, Albanian stores
        // "sq_AL" and English stores "en", which TermsActivity later reads.
        if(lang == R.string.lang_albanian) {
            locale = new Locale("sq", "AL");
        } else {
            locale = Locale.ENGLISH;
        }
        Locale.setDefault(locale);

        SharedPreferences sharedPreferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("APP_LOCALE", locale.toString());
        editor.apply();

        // Every other entry in the default preferences is wiped before the locale is written.
        // commit writes synchronously, so the change is saved before the restart below.
        SharedPreferences.Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Clear the preferences
        defaultEditor.clear();

        //now save to shared prefs
        defaultEditor.putString("APP_LOCALE", locale.toString());
        defaultEditor.commit();

        // Pushes the chosen locale into the base context's resources.
        Configuration configuration = new Configuration();
        configuration.locale = locale;

        // Update the config to reflect the new settings
        getBaseContext()
                .getResources().updateConfiguration(configuration, getBaseContext()
                .getResources().getDisplayMetrics());

        Intent intent = new Intent(LoaderActivity.INTENT_FILTER_ACTION);
        // NEW_TASK with CLEAR_TASK drops the existing activities, so the app starts over from
        // LoaderActivity; finish ends this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
