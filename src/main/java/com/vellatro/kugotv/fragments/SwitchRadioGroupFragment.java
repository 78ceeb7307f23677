/*
 * Shows the name of one radio group in upper case and lets the user cycle through all cached
 * groups with previous and next buttons, giving the chosen group to a listener. The group list and
 * the current index live in a static DataHolder, so every instance shares one selection and it
 * survives the view being recreated. Stepping wraps around at both ends.
 */
package com.vellatro.kugotv.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.models.RadioGroup;

public class SwitchRadioGroupFragment extends Fragment {

    private OnGroupChangedListener listener;
    /**
     * Static, so it is shared by every instance of this fragment for as long as the class stays
     * loaded.
     */
    private static DataHolder DATA = new DataHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_radio_group, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton prevButton = (ImageButton) view.findViewById(R.id.prevGroupButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no groups are loaded, which also keeps the modulo in
                // move from dividing by zero.
                if (SwitchRadioGroupFragment.DATA.radioGroups == null)
                    return;

                if (SwitchRadioGroupFragment.DATA.radioGroups.size() == 0)
                    return;

                if (SwitchRadioGroupFragment.DATA.moveToPrevious())
                    updateView();
            }
        });
        ImageButton nextButton = (ImageButton) view.findViewById(R.id.nextGroupButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwitchRadioGroupFragment.DATA.radioGroups == null)
                    return;

                if (SwitchRadioGroupFragment.DATA.radioGroups.size() == 0)
                    return;

                if (SwitchRadioGroupFragment.DATA.moveToNext())
                    updateView();

            }
        });
        // Groups are reloaded from the cache each time the view is created, while the selected
        // index is carried over if the reloaded list still reaches it.
        SwitchRadioGroupFragment.DATA.radioGroups = CachedData.getInstance().getRadioGroups(getActivity());
        // For example, a stored index of 5 with a reloaded list of 3 groups resets to 0.
        if (SwitchRadioGroupFragment.DATA.currentGroupIndex >= SwitchRadioGroupFragment.DATA.radioGroups.size())
            SwitchRadioGroupFragment.DATA.currentGroupIndex = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current group and notifies the listener on every resume, not only after
        // clicks.
        updateView();

    }

    private void updateView() {
        // Does nothing without groups, so the listener is never told about an empty list.
        if (SwitchRadioGroupFragment.DATA.radioGroups == null || SwitchRadioGroupFragment.DATA.radioGroups.size() == 0) return;
        TextView gName = (TextView) getActivity().findViewById(R.id.radioGroupName);
        gName.setText(SwitchRadioGroupFragment.DATA.radioGroups.get(SwitchRadioGroupFragment.DATA.currentGroupIndex).getName().toUpperCase());
        if (listener != null)
            listener.onGroupChanged(SwitchRadioGroupFragment.DATA.radioGroups.get(SwitchRadioGroupFragment.DATA.currentGroupIndex));
    }

    public void setListener(SwitchRadioGroupFragment.OnGroupChangedListener listener) {
        this.listener = listener;
    }

    private static final class DataHolder {
        int currentGroupIndex;
        RadioGroup.List radioGroups;

        public boolean moveToNext() {
            return move(1);
        }

        public boolean moveToPrevious() {
            return move(-1);
        }

        /**
         * Returns true whenever a list is present, since wrapping leaves no end to stop at. With 4
         * groups, a step of -1 from index 0 gives -1, which is raised to 3; a step of +1 from 3
         * gives 4, and 4 % 4 is 0.
         */
        private boolean move(int offset) {
            if (radioGroups == null) return false;

            // wrap around in both directions
            int index = SwitchRadioGroupFragment.DATA.currentGroupIndex + offset;
            while (index < 0) index += SwitchRadioGroupFragment.DATA.radioGroups.size();
            index %= SwitchRadioGroupFragment.DATA.radioGroups.size();
            SwitchRadioGroupFragment.DATA.currentGroupIndex = index;
            return true;
        }
    }

    /**
     * Receives the group now shown, both after a button step and on each resume.
     */
    public interface OnGroupChangedListener {
        void onGroupChanged(RadioGroup radioGroup);
    }
}
