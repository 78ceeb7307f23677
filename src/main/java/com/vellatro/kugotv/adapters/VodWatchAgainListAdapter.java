/*
 * Shows the movies that the movie repository's findMoviesInWatch returns as a RecyclerView list.
 * The list is read once in the constructor. Each row gets a cached poster with rounded corners,
 * the title, the year and the genre. Because the ViewHolder is its own play-button click listener,
 * a click passes whatever movie was last bound to that row to the PlayMovieButtonListener.
 * replaceDataSet swaps the list but sends no change notification itself.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.common.PlayMovieButtonListener;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class VodWatchAgainListAdapter extends RecyclerView.Adapter<VodWatchAgainListAdapter.ViewHolder> {

	/**
	 * Shared by every adapter instance, with caching in memory and on disk, so a poster loaded for
	 * one row is reused when rows are recycled or rebound.
	 */
	private static DisplayImageOptions IMAGE_LOADER_OPTS =
			new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();

	private final LayoutInflater inflater;

	private List<Movie> movies;

	private PlayMovieButtonListener listener;
	private int playButtonColor;

	public VodWatchAgainListAdapter(Context context, PlayMovieButtonListener listener) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;

		// Database changes after construction reach the adapter only through replaceDataSet.
		this.movies = ChannelsDatabase.getInstance(context).getMovieRepo().findMoviesInWatch();
		this.playButtonColor = context.getResources().getColor(R.color.colorPrimary);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.list_item_vod_wa, parent, false);
		final ViewHolder vh = new ViewHolder(view);

		vh.posterImage = view.findViewById(R.id.posterImage);
		vh.titleText = view.findViewById(R.id.titleText);
		vh.yearText = view.findViewById(R.id.yearText);
		vh.genreText = view.findViewById(R.id.genreText);
		vh.playButton = view.findViewById(R.id.playButton);

		// The click listener is set once per holder here, not on each bind, so onClick relies on
		// the listener and movie that onBindViewHolder stores.
		vh.playButton.setOnClickListener(vh);

		return vh;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage(movies.get(position).getPosterUrl(), holder.posterImage, IMAGE_LOADER_OPTS,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					// The image loader has already shown the raw bitmap; it is replaced here with
					// the result of Utils.roundCorners at radius 8.
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(Utils.roundCorners(loadedImage, 8));
						view.invalidate();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		holder.titleText.setText(movies.get(position).getTitle());
		holder.yearText.setText(String.valueOf(movies.get(position).getYear()));
		holder.genreText.setText(movies.get(position).getGenre());

		// Stored on every bind because recycled holders would otherwise fire clicks for the movie
		// they showed before.
		holder.listener = listener;
		holder.movie = movies.get(position);
	}

	@Override
	public int getItemCount() {
		// A null list, for example after replaceDataSet(null), shows zero rows instead of
		// throwing.
		return movies != null ? movies.size() : 0;
	}

	public void replaceDataSet(List<Movie> movies) {
		this.movies = movies;
	}

	static final class ViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		ImageView posterImage;
		TextView titleText;
		TextView yearText;
		TextView genreText;
		ImageButton playButton;

		PlayMovieButtonListener listener;
		Movie movie;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		@Override
		public void onClick(View v) {
			// A holder that has not been bound yet has a null listener, so its click is ignored.
			if (listener != null) {
				listener.onPlayMovieButtonClicked(movie);
			}
		}
	}
}
