/*
 * Binds channel rows for a list view and narrows them by name. updateDataSet stores the full list
 * in channels and also loads it into the ArrayAdapter's own storage, which is what the rows show.
 * ItemFilter searches channels and swaps only the shown rows for the matches, so the full list
 * stays in channels until the next updateDataSet. getView reuses row views through a ViewHolder
 * that remembers the bound channel and also handles the play button's click, passing that channel
 * to the PlayButtonListener. The group set through setGroup is read in each getView, so a change
 * shows once rows are redrawn.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the channels of one TV group: logo, name, the programme on air now (from the EPG cache)
 * and a play button tinted with the group's color.
 */
public class ChannelListAdapter extends AdapterFactory.UiArrayAdapter<Channel> implements Filterable {

    /**
     * Shared by every row: logos are cached in memory and on disk, so a logo already loaded can be
     * shown again from cache instead of being fetched.
     */
    private static DisplayImageOptions IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The full, unfiltered list from the last updateDataSet; ItemFilter searches this, while the
     * ArrayAdapter's storage holds only the rows now shown. It is null before the first update and
     * after an update with null.
     */
    private List<Channel> channels;
    private Group group;
    /**
     * One filter instance for the adapter's whole life, handed out by getFilter.
     */
    private ItemFilter filter = new ItemFilter();

    private final LayoutInflater inflater;
    private PlayButtonListener listener;

    /**
     * Starts with an empty list, so no rows appear before updateDataSet. getView inflates
     * list_item_channel itself rather than using the resource given here.
     */
    public ChannelListAdapter(Context context, PlayButtonListener listener) {
        super(context, R.layout.empty_list_item, new ArrayList<Channel>());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the view lookups below run
        // once per inflated row, not once per bind.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_channel, parent, false);

            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.channelLogoImage);
            holder.nameText = (TextView) view.findViewById(R.id.channelNameText);
            holder.programmeText = (TextView) view.findViewById(R.id.currentProgrammeText);
            holder.button = (ImageButton) view.findViewById(R.id.playButton);
            // The holder is the listener, so a click reports the channel the holder was last bound
            // to, not the one present when the row was inflated.
            holder.button.setOnClickListener(holder);

            view.setTag(holder);
            convertView = view;
        }

        Channel channel = getItem(position);
        // Rebound on every call so that, after recycling, the play button follows the channel now
        // in this row.
        holder.channel = channel;

        ImageLoader.getInstance().displayImage(channel.getIconUrl(), holder.logo, IMAGE_LOADER_OPTS);
        holder.nameText.setText(channel.getName());

        // Empty until the channel's EPG is in the cache; MainActivity refreshes the list when it
        // arrives.
        CachedData.EpgCacheEntry epgCacheEntry = CachedData.getInstance().getEpgProgramme().get(channel);
        EpgProgramme programme = epgCacheEntry != null ? epgCacheEntry.getCurrentProgramme() : null;
        if (programme != null) {
            holder.programmeText.setText(Utils.dateAsHmString(programme.getStartTime()) + " " + programme.getTitle());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous channel's programme.
            holder.programmeText.setText(null);
        }

        // The group's color is stored without the '#' that parseColor needs; for example ff0000
        // becomes #ff0000 and tints the button red.
        if (group != null && group.getColorHex() != null) {
            holder.button.setColorFilter(Color.parseColor("#" + group.getColorHex()), PorterDuff.Mode.SRC_IN);
        } else {
            // Needed because a recycled button may still carry the tint of an earlier group.
            holder.button.clearColorFilter();
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null entry in the data makes its row disabled; every other row can be selected.
        return getItem(position) != null;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return filter;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public void updateDataSet(List<Channel> updatedData) {
        // Clears the shown rows first, then swaps the search source. A null list leaves the
        // adapter empty and invalidated, and a later filter then finds nothing because channels is
        // null too.
        clear();
        channels = updatedData;
        if (updatedData == null) {
            notifyDataSetInvalidated();
        } else {
            addAll(updatedData);
            notifyDataSetChanged();
        }
    }

    /**
     * An inner class, not static, because onClick reads the adapter's listener field.
     */
    private final class ViewHolder implements View.OnClickListener {
        ImageView logo;
        TextView nameText;
        TextView programmeText;
        ImageButton button;
        Channel channel;

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onPlayButtonClicked(channel);
            }
        }
    }

    public interface PlayButtonListener {
        void onPlayButtonClicked(Channel channel);
    }

    /**
     * Keeps the channels of the current group whose name contains the query, ignoring case; an
     * empty query keeps them all.
     */
    private final class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: the query "  Film " becomes "film" and keeps "Film Box" and "Classic film";
            // a null constraint becomes the empty string, which every non-null name contains.
            String filterString = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            List<Channel> filterList = new ArrayList<>();

            // Channels with a null name never match, even for an empty query.
            if (channels != null && channels.size() > 0) {
                for (Channel channel : channels) {
                    if (channel.getName() != null && channel.getName().toLowerCase().contains(filterString)) {
                        filterList.add(channel);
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
            // Replaces only the shown rows with the matches and leaves channels untouched, so
            // clearing the query brings back the whole group. With no matches the list is left
            // empty and invalidated.
            clear();
            if (results.count > 0) {
                addAll((List<Channel>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
