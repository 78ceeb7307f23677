/*
 * Binds one channel's EPG programmes to list rows. updateDataSet replaces the rows, and getView
 * shows each programme's time range and title. isInCatchupWindow is checked against the current
 * clock on every bind, so a row's play button and color follow the time whenever the row is
 * redrawn. The play button of each row calls the PlayButtonListener with the adapter's channel and
 * the programme last bound to that row.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one day's programmes of a channel with their start and end times. A programme that has
 * started within the channel's catch-up window (its max delay, in minutes) is clickable and has a
 * play button; the others are dimmed and do nothing.
 */
public class EpgListAdapter extends AdapterFactory.UiArrayAdapter<EpgProgramme> {

    private final LayoutInflater inflater;
    private final Channel channel;
    private final PlayButtonListener listener;
    /**
     * Both colors are read once in the constructor: the first for rows inside the catch-up window,
     * the second for the rest.
     */
    private final int clickableTextColor;
    private final int dimmedTextColor;

    public EpgListAdapter(Context context, Channel channel, PlayButtonListener listener) {
        super(context, R.layout.empty_list_item, new ArrayList<EpgProgramme>());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.channel = channel;
        this.listener = listener;
        this.clickableTextColor = context.getResources().getColor(R.color.epg_programme_text);
        this.dimmedTextColor = context.getResources().getColor(R.color.epg_programme_dimmed_text);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_epg, parent, false);

            holder = new ViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.epgTimeText);
            holder.titleText = (TextView) view.findViewById(R.id.epgTitleText);
            holder.playButton = (ImageButton) view.findViewById(R.id.epgPlayButton);
            // The listener reads holder.programme at click time, so after recycling it reports the
            // programme now shown in the row.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayButtonClicked(channel, holder.programme);
                    }
                }
            });

            view.setTag(holder);
            convertView = view;
        }

        EpgProgramme programme = getItem(position);
        holder.programme = programme;
        holder.timeText.setText(Utils.dateAsHmString(programme.getStartTime()) + " - "
                + Utils.dateAsHmString(programme.getEndTime()));
        holder.titleText.setText(programme.getTitle());

        // clickable is public, so it can be read from the row's tag outside the adapter. Rows
        // outside the window keep the button's space because it is made INVISIBLE, not GONE.
        holder.clickable = isInCatchupWindow(programme);
        holder.playButton.setVisibility(holder.clickable ? View.VISIBLE : View.INVISIBLE);
        int textColor = holder.clickable ? clickableTextColor : dimmedTextColor;
        holder.timeText.setTextColor(textColor);
        holder.titleText.setTextColor(textColor);

        return convertView;
    }

    @Override
    public void updateDataSet(List<EpgProgramme> updatedData) {
        // A null list leaves the adapter empty and calls notifyDataSetInvalidated instead of
        // notifyDataSetChanged.
        clear();
        if (updatedData == null) {
            notifyDataSetInvalidated();
        } else {
            addAll(updatedData);
            notifyDataSetChanged();
        }
    }

    /**
     * True when the programme started no later than now and no earlier than the channel's max
     * delay before now, so it can be played from its start.
     */
    private boolean isInCatchupWindow(EpgProgramme programme) {
        long now = System.currentTimeMillis();
        long start = programme.getStartTime().getTime();
        // Max delay is in minutes, turned into milliseconds here. Example: max delay 120 and now
        // 18:00 give a window starting at 16:00; a programme that started at 16:30 is inside, one
        // at 15:30 is outside, and one starting at 18:05 is in the future and also outside.
        return start <= now && start >= now - channel.getMaxDelay() * 60 * 1000L;
    }

    public static class ViewHolder {
        public boolean clickable;
        EpgProgramme programme;
        TextView timeText;
        TextView titleText;
        ImageButton playButton;
    }

    public interface PlayButtonListener {
        void onPlayButtonClicked(Channel channel, EpgProgramme programme);
    }
}
