package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for Google Cast's ExpandedControllerActivity (Play services are not served): the
 * full-screen remote control that exo.cast.ExpandedControlsActivity extends. The stand-in receiver
 * has no controls to show, so it is a plain activity.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
