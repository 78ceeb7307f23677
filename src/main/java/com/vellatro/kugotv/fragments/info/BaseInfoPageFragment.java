/*
 * Base type for info tabs that redraw themselves through updateFragmentView.
 */
package com.vellatro.kugotv.fragments.info;

import android.support.v4.app.Fragment;

public abstract class BaseInfoPageFragment extends Fragment {
    /**
     * Update fragment view
     */
    abstract protected void updateFragmentView();
}
