package com.vellatro.kugotv.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.vellatro.kugotv.R;

/**
 * Settings: remember me, change password and app language. Its layout holds the three support
 * fragments of fragments.settings.
 */
public class SettingsActivity extends AppBaseActivity {

    public static final String INTENT_FILTER_ACTION = SettingsActivity.class.getCanonicalName() + ".DISPLAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_settings);
    }
}
