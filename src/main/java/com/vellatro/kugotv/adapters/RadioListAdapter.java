/*
 * Lists radio stations with logo, name, stream title and a play/pause button, and marks at most
 * one station as playing. updateDataSet keeps the raw list in radios and fills the adapter with
 * RadioListItem copies; ItemFilter searches radios by name and refills the adapter the same way.
 * Playing state lives in two fields, selected (the holder of the row showing it) and selectedRadio
 * (the station), which getView and ViewHolder.onClick both update. Clicks report each start and
 * stop to the PlayButtonListener.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.models.Radio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RadioListAdapter extends AdapterFactory.UiArrayAdapter<Radio> {

    /**
     * Shared by every row: logos are cached in memory and on disk, so a logo seen once can be
     * shown from cache.
     */
    private static DisplayImageOptions IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Unwrapped list from the last updateDataSet call; the filter searches this list, not the
     * adapter's current, possibly filtered, contents.
     */
    private List<Radio> radios;
    private ItemFilter filter = new ItemFilter();

    /**
     * selected is the holder of the row now shown as playing, or null when nothing plays or that
     * row's holder was reused for another station. selectedRadio outlives row recycling and is
     * what getView compares against.
     */
    private ViewHolder selected = null;
    private Radio selectedRadio = null;

    private final LayoutInflater inflater;
    private PlayButtonListener listener;

    public RadioListAdapter(Context context, PlayButtonListener listener) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<Radio>());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_radio, parent, false);

            holder = new ViewHolder();
            holder.radioStation = (TextView) view.findViewById(R.id.radioChannelText);
            holder.streamTitle = (TextView) view.findViewById(R.id.streamTitle);
            holder.logo = (ImageView) view.findViewById(R.id.logoImage);
            holder.selectedIndicator = view.findViewById(R.id.selectedIndicator);
            holder.listener = listener;
            holder.button = (ImageButton) view.findViewById(R.id.playButton);
            holder.button.setOnClickListener(holder);
            // The button's tag holds a Boolean playing flag that onClick reads to decide whether a
            // tap starts or stops playback.
            holder.button.setTag(false);

            view.setTag(holder);
            convertView = view;
        }

        ImageLoader.getInstance().displayImage(getItem(position).getIconUrl(), holder.logo, IMAGE_LOADER_OPTS);
        holder.radioStation.setText(getItem(position).getName());
        holder.radio = getItem(position);
        holder.position = position;

        // Items added through updateDataSet or the filter are RadioListItem wrappers, whose stream
        // title starts as null.
        if (holder.radio instanceof RadioListItem) {
            holder.streamTitle.setVisibility(View.VISIBLE);
            holder.streamTitle.setText(((RadioListItem) holder.radio).streamTitle);
        } else {
            holder.streamTitle.setVisibility(View.GONE);
        }

        // ListView reuses rows, so each row shows whether the radio it holds now is the one playing.
        boolean playing = holder.radio.equals(selectedRadio);
        // Example: the playing station's row scrolls off and its holder is reused for another
        // station; the equality test fails, so selected is dropped. When the station's row
        // reappears in any holder, selected points to that holder again.
        if (playing) {
            selected = holder;
        } else if (selected == holder) {
            selected = null;
        }
        holder.selectedIndicator.setBackgroundResource(playing ? android.R.color.black : android.R.color.transparent);
        holder.button.setImageResource(playing ? R.drawable.pause_icon : R.drawable.play_icon);
        holder.button.setTag(playing);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose item is null cannot be clicked.
        return getItem(position) != null;
    }

    @Override
    @NonNull
    public ItemFilter getFilter() {
        return filter;
    }

    @Override
    public void updateDataSet(List<Radio> updatedData) {
        clear();
        radios = updatedData;
        if (updatedData == null) {
            notifyDataSetInvalidated();
        } else {
            // Each station is copied into a RadioListItem with no stream title, so titles set
            // earlier are lost on every update.
            addAll(items(updatedData));
            notifyDataSetChanged();
        }
    }

    private List<RadioListItem> items(List<Radio> updatedData) {
        List<RadioListItem> items = new ArrayList<>();
        if ((updatedData != null) && !updatedData.isEmpty()) {
            for (Radio radio : updatedData) {
                items.add(new RadioListItem(radio, null));
            }
        }
        return items;
    }

    public ViewHolder getSelected() {
        return selected;
    }

    public class ViewHolder implements View.OnClickListener {
        public Radio radio;
        View selectedIndicator;
        TextView radioStation;
        ImageView logo;
        ImageButton button;
        TextView streamTitle;
        public int position;
        PlayButtonListener listener;

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Starting another station first stops the one playing. With A playing, tapping
                // B's button sends (A, false) here and resets A's row, then sends (B, true) below.
                ViewHolder prevSelected = selected;
                if (prevSelected != null && prevSelected != this) {
                    ((RadioListItem) prevSelected.radio).setStreamTitle(null);
                    listener.onPlayButtonClicked(prevSelected.radio, false);
                    prevSelected.selectedIndicator.setBackgroundResource(android.R.color.transparent);
                    prevSelected.button.setImageResource(R.drawable.play_icon);
                    prevSelected.button.setTag(false);
                    selected = null;
                }

                // The tag is the Boolean set in getView or by an earlier click, so a tap flips it:
                // false means this tap starts playback, true means it stops it.
                boolean isPlayingNow = (boolean) button.getTag();
                boolean playing = !isPlayingNow;
                if (playing) {
                    selectedIndicator.setBackgroundResource(android.R.color.black);
                    button.setImageResource(R.drawable.pause_icon);
                    selected = this;
                    selectedRadio = radio;
                } else {
                    selectedIndicator.setBackgroundResource(android.R.color.transparent);
                    button.setImageResource(R.drawable.play_icon);
                    // prevSelected is the holder selected when the tap began; stopping clears its
                    // stream title along with both selection fields.
                    if (prevSelected != null) {
                        ((RadioListItem) prevSelected.radio).setStreamTitle(null);
                    }
                    selected = null;
                    selectedRadio = null;
                }
                button.setTag(playing);
                listener.onPlayButtonClicked(radio, playing);
            }
        }
    }

    public interface PlayButtonListener {
        void onPlayButtonClicked(Radio radio, boolean playing);
    }

    public static class RadioListItem extends Radio {
        private String streamTitle;

        RadioListItem(Radio base, String streamTitle) {
            super(base);
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }

        public void setStreamTitle(String streamTitle) {
            this.streamTitle = streamTitle;
        }
    }

    private final class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on the trimmed query, so an empty or
            // blank query keeps every station.
            String filterString = constraint.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            List<Radio> filterList = new ArrayList<>();

            if (radios != null && radios.size() > 0) {
                for (Radio radio : radios) {
                    if (radio.getName().toLowerCase().contains(filterString)) {
                        filterList.add(radio);
                    }
                }
            }

            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results.count > 0) {
                addAll(items((List<Radio>) results.values));
                notifyDataSetChanged();
            } else {
                if (radios != null && radios.size() > 0) {
                    addAll(items(radios));
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }
}
