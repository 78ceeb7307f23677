/*
 * Lets the user pick the app language from a radio group and keeps that choice in preferences.
 * Selecting a button sets the default locale, stores its string form under APP_LOCALE in both the
 * app's named preferences and the default preferences, and pushes it into the resources
 * configuration; onResume reads the stored value back to check the matching button. The static
 * checkedLanguageId, shared by all instances, decides whether a selection is a real change that
 * shows the language dialog.
 */
package com.vellatro.kugotv.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.fragments.LanguageChangeDialogFragment;

import java.util.Locale;

public final class LanguageSettingsFragment extends Fragment {
    /**
     * Id of the button last known to be selected; it starts at 0, so the first selection that
     * differs from it shows the dialog.
     */
    private static int checkedLanguageId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_language, container, false);
        RadioGroup languageSelection = v.findViewById(R.id.languageSelection);

        final SharedPreferences settings = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);

        languageSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two handled buttons falls back to English.
                Locale locale = Locale.ENGLISH;

                //  Handle checked button
                //
                switch (checkedId) {
                    case R.id.englishButton:
                        locale = Locale.ENGLISH;
                        break;

                    case R.id.sqButton:
                        locale = new Locale("sq", "AL");
                        break;
                }

                Locale.setDefault(locale);

                //  Editor for application preferences
                //
                SharedPreferences.Editor editor = settings.edit();
                // Locale.ENGLISH is stored as "en" and the Albanian locale as "sq_AL", the two
                // strings onResume looks for.
                editor.putString("APP_LOCALE", locale.toString());
                editor.apply();

                //  Editor for default shared preferences
                //
                SharedPreferences.Editor defEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // Clearing first removes every other entry in the default preferences, leaving
                // APP_LOCALE as its only value; commit writes synchronously.
                defEditor.clear();
                defEditor.putString("APP_LOCALE", locale.toString());
                defEditor.commit();

                Configuration config = new Configuration();
                config.locale = locale;

                //  Update configuration
                //
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

                if (checkedLanguageId != checkedId) {
                    checkedLanguageId = checkedId;

                    LanguageChangeDialogFragment dialogFragment = new LanguageChangeDialogFragment();
                    dialogFragment.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);

        String savedCurrent = settings.getString("APP_LOCALE", "en");

        // With no saved value the default "en" checks English; a value matching neither case
        // checks nothing.
        if (!savedCurrent.isEmpty()) {
            switch (savedCurrent) {
                case "en":
                    // The id is set before setChecked because checking a button fires the group
                    // listener, which then sees an unchanged id and skips the dialog.
                    checkedLanguageId = R.id.englishButton;
                    ((RadioButton)getView().findViewById(R.id.englishButton)).setChecked(true);
                    break;

                case "sq_AL":
                    checkedLanguageId = R.id.sqButton;
                    ((RadioButton)getView().findViewById(R.id.sqButton)).setChecked(true);
                    break;

            }
        }
    }
}
