/*
 * Lets the user step through the guide dates cached for one channel with previous and next
 * buttons, showing the current date and passing it to a listener. refresh rebuilds the sorted date
 * list from the cache, starts at today's date or else the earliest one, and sets the button
 * states. The button handlers move the index inside DataHolder and then redraw. setChannel must be
 * called before refresh or onResume for any dates to load.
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
import com.vellatro.kugotv.data.models.Channel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Used to switch EPG date when switching EPG information.
 * Call setChannel with a non null channel object when a channel is selected.
 * All date info is updated automatically by refresh function.
 */
public class SwitchEpgDateFragment extends Fragment {

    /**
     * Date keys are parsed and formatted with this day.month.year pattern; keys that fail to parse
     * fall back to plain string order when sorted.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Holds the date list and the current index for this instance; it starts with an empty list at
     * index 0.
     */
    private SwitchEpgDateFragment.DataHolder DATA = new SwitchEpgDateFragment.DataHolder();
    private EpgDateChangedListener listener;
    private Channel channel;
    private ImageButton prevButton;
    private ImageButton nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_epg_date, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prevButton = (ImageButton) view.findViewById(R.id.prevEpgDateButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DATA.moveToPrevious()) updateView();
            }
        });
        nextButton = (ImageButton) view.findViewById(R.id.nextEpgDateButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DATA.moveToNext()) updateView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Without a channel, the list and index stay as they were, and only the button states and the
     * shown text are refreshed.
     */
    public void refresh() {
        if (channel != null) {
            DATA.epgDateList = new ArrayList<>();
            CachedData.EpgCacheEntry cachedEpg = CachedData.getInstance().getEpgProgramme().get(channel);
            // With no cached guide for the channel, the list stays empty, both buttons are
            // disabled, and nothing is shown or reported.
            if (cachedEpg != null) DATA.epgDateList.addAll(cachedEpg.keySet());

            // Sorts by calendar order, so the 2nd of next month comes after the 30th of this
            // month, where plain string order would reverse them.
            Collections.sort(DATA.epgDateList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    try {
                        Date d1 = DATE_FORMAT.parse(o1);
                        Date d2 = DATE_FORMAT.parse(o2);
                        return d1.compareTo(d2);
                    } catch (ParseException e) {
                        return o1.compareTo(o2);
                    }
                }
            });

            // Today's date, formatted with the same pattern, is looked up in the list; if the
            // cache has no entry for today, the index falls back to 0, the earliest date.
            String today = DATE_FORMAT.format(new Date());
            DATA.currentDateIndex = DATA.epgDateList.indexOf(today);
            if (DATA.currentDateIndex == -1) DATA.currentDateIndex = 0;
        }

        // Previous is enabled only above index 0 and next only below the last index, so with one
        // date or none both stay disabled.
        setButtonEnabled(prevButton, DATA.currentDateIndex > 0);
        setButtonEnabled(nextButton, DATA.currentDateIndex < DATA.epgDateList.size() - 1);

        updateView();
    }

    /**
     * Returns early on an empty list so that get never sees an out-of-range index. Otherwise it
     * shows the current date and notifies the listener, which also happens after each successful
     * step.
     */
    private void updateView() {
        if (DATA.epgDateList == null || DATA.epgDateList.size() == 0) return;

        TextView textView = (TextView) getActivity().findViewById(R.id.epgDateText);
        textView.setText(DATA.epgDateList.get(DATA.currentDateIndex));

        if (listener != null)
            listener.onEpgDateChanged(DATA.epgDateList.get(DATA.currentDateIndex));
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setListener(EpgDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Dims a disabled button to alpha 63 of 255 and restores full alpha when enabled; the alpha is
     * touched only when the state actually flips.
     */
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button.isEnabled() != enabled) {
            button.setImageAlpha(enabled ? 255 : 63);
        }
        button.setEnabled(enabled);
    }

    private final class DataHolder {
        int currentDateIndex;
        List<String> epgDateList = new ArrayList<>();

        public boolean moveToNext() {
            return move(1);
        }

        public boolean moveToPrevious() {
            return move(-1);
        }

        /**
         * Stops at either end instead of wrapping: at index 0, a step of -1 returns false and
         * nothing redraws. After a real move, both buttons are updated for the new index.
         */
        private boolean move(int direction) {
            if(epgDateList == null) return false;
            if (SwitchEpgDateFragment.this.DATA.currentDateIndex == 0 && direction < 0) return false;
            if (SwitchEpgDateFragment.this.DATA.currentDateIndex == (SwitchEpgDateFragment.this.DATA.epgDateList.size() - 1) && direction > 0)
                return false;
            SwitchEpgDateFragment.this.DATA.currentDateIndex += direction;
            SwitchEpgDateFragment.this.setButtonEnabled(prevButton, DATA.currentDateIndex > 0);
            SwitchEpgDateFragment.this.setButtonEnabled(nextButton, DATA.currentDateIndex < epgDateList.size() - 1);
            return true;
        }
    }

    public interface EpgDateChangedListener {
        void onEpgDateChanged(String date);
    }
}
