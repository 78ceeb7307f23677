/*
 * Callback that receives one Movie through onMovieItemSelected.
 */
package com.vellatro.kugotv.common;

import com.vellatro.kugotv.data.models.vod.Movie;

public interface MovieItemSelectedListener {
	void onMovieItemSelected(Movie movie);
}
