/*
 * Shows channels as rows that contain only a logo, fed through updateDataSet. getView inflates
 * list_item_channel_simple once per row view, keeps its logo view in a ViewHolder tag, and asks
 * the shared ImageLoader to display each channel's icon in it.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.models.Channel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SimpleChannelListAdapter extends AdapterFactory.UiArrayAdapter<Channel> implements Filterable {

    /**
     * Shared by all rows: logos are cached both in memory and on disk.
     */
    private static DisplayImageOptions IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private final LayoutInflater inflater;

    public SimpleChannelListAdapter(Context context) {
        super(context, R.layout.empty_list_item, new ArrayList<Channel>());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            // A recycled row reuses its holder; the displayImage call below requests the new
            // channel's icon for the same image view.
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_channel_simple, parent, false);

            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.channelLogoImage);

            view.setTag(holder);
            convertView = view;
        }

        ImageLoader.getInstance().displayImage(getItem(position).getIconUrl(), holder.logo, IMAGE_LOADER_OPTS);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null item makes its row unclickable.
        return getItem(position) != null;
    }

    @Override
    public void updateDataSet(List<Channel> updatedData) {
        clear();
        // Null empties the list and marks the data invalid; any other list, even an empty one,
        // becomes the full content and the list redraws.
        if (updatedData == null) {
            notifyDataSetInvalidated();
        } else {
            addAll(updatedData);
            notifyDataSetChanged();
        }
    }

    private final static class ViewHolder {
        ImageView logo;
    }
}
