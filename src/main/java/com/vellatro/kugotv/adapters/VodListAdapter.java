/*
 * Shows movies as rows with a poster and a title, with an ItemFilter that narrows the rows by
 * title. updateDataSet stores the full list in movies and fills the adapter with it. The filter
 * searches movies and replaces only the adapter's contents, so every new query starts from the
 * full list. Rows are inflated from list_item_vod once and reused through a ViewHolder tag.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.common.PlayMovieButtonListener;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class VodListAdapter extends AdapterFactory.UiArrayAdapter<Movie> implements Filterable {

    /**
     * Shared by all rows: posters are cached in memory and on disk.
     */
    private static DisplayImageOptions IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Full list from the last updateDataSet call; filtering reads it but never changes it.
     */
    private List<Movie> movies;
    private ItemFilter filter = new ItemFilter();

    private final LayoutInflater inflater;
    private PlayMovieButtonListener listener;

    public VodListAdapter(Context context, PlayMovieButtonListener listener) {
        super(context, R.layout.empty_list_item, new ArrayList<Movie>());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            // A recycled row keeps its holder; the new poster request and title below overwrite
            // the previous row's content.
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_vod, parent, false);

            holder = new ViewHolder();
            holder.posterImage = (ImageView) view.findViewById(R.id.posterImage);
            holder.titleText = (TextView) view.findViewById(R.id.titleText);
            view.setTag(holder);
            convertView = view;
        }

        // Once the poster loads, it is replaced by a copy with rounded corners (radius argument 8)
        // and the view is redrawn; the other loading callbacks do nothing.
        ImageLoader.getInstance().displayImage(getItem(position).getSmallPosterUrl(), holder.posterImage, IMAGE_LOADER_OPTS, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageView imageView = (ImageView) view;
                Bitmap rounded = Utils.roundCorners(loadedImage, 8);
                imageView.setImageBitmap(rounded);
                view.invalidate();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

            @Override
            public void onLoadingStarted(String imageUri, View view) {}
        });
        holder.titleText.setText(getItem(position).getTitle());
        holder.movie = getItem(position);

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
    public void updateDataSet(List<Movie> updatedData) {
        clear();
        movies = updatedData;
        // Null clears both the rows and the stored list and marks the data invalid; any non-null
        // list becomes both the full list and the rows shown.
        if (updatedData == null) {
            notifyDataSetInvalidated();
        } else {
            addAll(updatedData);
            notifyDataSetChanged();
        }
    }

    private final static class ViewHolder {
        ImageView posterImage;
        TextView titleText;
        Movie movie;
    }

    private final class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match on the trimmed query: " AB " matches "Abc" and
            // "Cab", and an empty query matches every title.
            String filterString = constraint.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            List<Movie> filterList = new ArrayList<>();

            if (movies != null && movies.size() > 0) {
                for (Movie movie : movies) {
                    if (movie.getTitle().toLowerCase().contains(filterString)) {
                        filterList.add(movie);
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
            // Runs on the UI thread after performFiltering. With no match the whole list is shown
            // again; only an empty or null full list marks the data invalid.
            clear();
            if (results.count > 0) {
                addAll((List<Movie>) results.values);
                notifyDataSetChanged();
            } else {
                if (movies != null && movies.size() > 0) {
                    addAll(movies);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }
}
