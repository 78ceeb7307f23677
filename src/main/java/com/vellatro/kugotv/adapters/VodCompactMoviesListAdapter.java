/*
 * Backs a RecyclerView of movie cards showing poster, title, year and first genre, and reports a
 * tapped card's movie to MovieItemSelectedListener. Until one of the initWith methods runs, movies
 * is null and no cards are shown. Each initWith method sets both movies, the list on screen, and
 * fullMoviesList, the source the filter searches. ItemFilter computes matches off the UI thread,
 * and publishResults swaps movies for a new list while leaving fullMoviesList untouched.
 * setLayoutId and setDataCountLimit change the card layout and cap the number of cards shown.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.common.MovieItemSelectedListener;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class VodCompactMoviesListAdapter extends RecyclerView.Adapter<VodCompactMoviesListAdapter.ViewHolder> implements Filterable {

    private static DisplayImageOptions IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private List<Movie> movies; // data set
    private List<Movie> fullMoviesList; // all media data set
    private ItemFilter filter = new ItemFilter();
    /**
     * Layout inflated for each new card; setLayoutId affects only holders created after the call.
     */
    private int layoutId = R.layout.list_item_vod_home;
    /**
     * -1 means no cap; see getItemCount.
     */
    private int dataCountLimit = -1;

    private Context context;
    private final LayoutInflater inflater;
    private MovieItemSelectedListener listener;

    public VodCompactMoviesListAdapter(Context context, MovieItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.posterImage = (ImageView) view.findViewById(R.id.posterImage);
        holder.titleText = (TextView) view.findViewById(R.id.titleText);
        holder.yearText = (TextView) view.findViewById(R.id.yearText);
        holder.genreText = (TextView) view.findViewById(R.id.genreText);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Posters load asynchronously. Only when loading succeeds with a bitmap is the poster
        // replaced by a copy with rounded corners (radius argument 6). The cancel, failure and
        // start callbacks do nothing.
        ImageLoader.getInstance().displayImage(movies.get(position).getSmallPosterUrl(), holder.posterImage, IMAGE_LOADER_OPTS, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    Bitmap rounded = Utils.roundCorners(loadedImage, 6);
                    imageView.setImageBitmap(rounded);
                    view.invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

            @Override
            public void onLoadingStarted(String imageUri, View view) {}
        });

        holder.titleText.setText(movies.get(position).getTitle());
        holder.yearText.setText(String.valueOf(movies.get(position).getYear()));
        String[] genres;
        // Only the first comma-separated genre is shown: "Drama, Comedy" gives "Drama" after
        // trimming, and a null or blank genre gives the placeholder dashes.
        if (movies.get(position).getGenre() != null && movies.get(position).getGenre().trim().length() > 0) {
            genres = movies.get(position).getGenre().split(",");
        } else {
            genres = new String[]{"-----"};
        }
        holder.genreText.setText(genres[0].trim());
        // Stored so the holder's click listener reports the movie bound to this card.
        holder.movie = movies.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: 25 movies with a limit of 10 give 10 cards; with the limit at -1 all 25 show,
        // and a null list gives 0.
        return movies != null ? (dataCountLimit == -1 ? movies.size() : Math.min(movies.size(), dataCountLimit)) : 0;
    }

    @NonNull
    @Override
    public ItemFilter getFilter() {
        return filter;
    }

    public void initWithFavoriteMovies() {
        // Favorites are read from the local database at call time. No notify call is made here.
        this.movies = ChannelsDatabase.getInstance(context).getMovieRepo().findAllFavoriteMovies();
        fullMoviesList = movies;
    }

    public void initWithAllMovies() {
        this.movies = ChannelsDatabase.getInstance(context).getMovieRepo().getAllMovies();
        fullMoviesList = movies;
    }

    public void initWithMovies(List<Movie> movies) {
        this.movies = movies;
        fullMoviesList = movies;
    }

    /**
     * Checks the current, possibly filtered list and ignores the count limit.
     */
    public boolean isEmpty() {
        return this.movies == null || this.movies.isEmpty();
    }

    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    public void setDataCountLimit(int limit) {
        this.dataCountLimit = limit;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        ImageView posterImage;
        TextView titleText;
        TextView yearText;
        TextView genreText;
        Movie movie;
        private MovieItemSelectedListener listener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is attached once per holder and reads movie at click time, so it
            // reports whichever movie the holder was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMovieItemSelected(movie);
                    }
                }
            });
        }
    }

    public final class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            List<Movie> filterList = new ArrayList<>();

            // The length test uses the untrimmed constraint. A query of only spaces therefore
            // trims to "" and matches every title, while a truly empty query copies the whole
            // list.
            if (constraint.length() > 0) {
                if (fullMoviesList != null && fullMoviesList.size() > 0) {
                    for (Movie movie : fullMoviesList) {
                        if (movie.getTitle().toLowerCase().contains(filterString)) {
                            filterList.add(movie);
                        }
                    }
                }
            } else {
                filterList.addAll(fullMoviesList);
            }

            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A new list is built so that fullMoviesList, which movies may share after an initWith
            // call, is never modified.
            movies = new ArrayList<>();
            if (results.count > 0) {
                movies.addAll((List<Movie>) results.values);
            } else {
                if (fullMoviesList != null && fullMoviesList.size() > 0) {
                    movies.addAll(fullMoviesList);
                }
            }
            notifyDataSetChanged();
        }
    }
}
