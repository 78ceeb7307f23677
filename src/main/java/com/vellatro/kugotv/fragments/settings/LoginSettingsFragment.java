/*
 * Binds the remember-me checkbox to the REMEMBER_ME_FLAG entry in the app's preferences file:
 * onResume checks the box from the stored flag, and each later toggle writes the new state back.
 */
package com.vellatro.kugotv.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellatro.kugotv.R;

public final class LoginSettingsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_login, container, false);

        ((CheckBox)v.findViewById(R.id.rememberMeCheckBox))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor editor;
                        editor = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE).edit();
                        // Written on every change of state, with apply so the write happens in the
                        // background.
                        editor.putBoolean("REMEMBER_ME_FLAG", isChecked);
                        editor.apply();
                    }
                });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing flag reads as false. The listener from onCreateView is already set, so if this
        // changes the box state it rewrites the same value.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        ((CheckBox)getView().findViewById(R.id.rememberMeCheckBox)).setChecked(sharedPreferences.getBoolean("REMEMBER_ME_FLAG", false));
    }
}
