/*
 * Cast expanded controller that finishes itself on every resume, plus an intent action string
 * built from its class name.
 */
package com.vellatro.kugotv.exo.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    public static final String INTENT_FILTER_ACTION = ExpandedControlsActivity.class.getCanonicalName() + ".DISPLAY";

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
