/*
 * Callback the adapter invokes with the movie whose play button was clicked.
 */
package com.vellatro.kugotv.common;

import com.vellatro.kugotv.data.models.vod.Movie;

public interface PlayMovieButtonListener {
	void onPlayMovieButtonClicked(Movie movie);
}
