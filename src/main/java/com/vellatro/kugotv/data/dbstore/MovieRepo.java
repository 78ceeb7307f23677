/*
 * Declares the Room queries and writes for the tb_movies table; Room supplies the implementation
 * that runs them against the database.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.vod.Movie;

import java.util.List;

@Dao
public interface MovieRepo {

    /**
     * A row with a conflicting key is replaced rather than making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Movie movie);

    @Update
    void update(Movie... movie);

    @Delete
    void delete(Movie... movie);

    @Query("SELECT * FROM tb_movies")
    List<Movie> getAllMovies();

    /**
     * Rows with a NULL, zero or negative last_play_time are excluded, so only movies that have
     * been played appear.
     */
    @Query("SELECT * FROM tb_movies WHERE last_play_time IS NOT NULL AND last_play_time > 0")
    List<Movie> findMoviesInWatch();

    @Query("SELECT * FROM tb_movies WHERE group_id = :groupId")
    List<Movie> findMoviesForGroup(int groupId);

    @Query("SELECT * FROM tb_movies WHERE movie_url = :movieUrl")
    Movie findOne(String movieUrl);

    /**
     * Returns null unless the id matches and is_favorite is non-zero, since SQLite treats a bare
     * column as a truth test.
     */
    @Query("SELECT * FROM tb_movies WHERE id = :movieId AND is_favorite")
    Movie findOneFavorite(int movieId);

    @Query("SELECT * FROM tb_movies WHERE is_favorite ORDER BY title ASC")
    List<Movie> findAllFavoriteMovies();
}
