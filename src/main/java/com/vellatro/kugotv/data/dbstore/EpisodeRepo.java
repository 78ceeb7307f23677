/*
 * Declares the Room data-access operations for the tb_episodes table: single inserts, batch delete
 * and update matched by primary key, and two list queries.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.vod.Episode;

import java.util.List;

@Dao
public interface EpisodeRepo {

    /**
     * REPLACE removes any row that conflicts with the new episode on a unique key and then inserts
     * it, so a repeated insert overwrites instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Episode episode);

    @Delete
    void delete(Episode... episodes);

    @Update
    void update(Episode... episodes);

    /**
     * Matches the title column exactly; the list is empty when no episode has that title.
     */
    @Query("SELECT * FROM tb_episodes WHERE title = :title")
    List<Episode> findEpisodesForSeries(String title);

    @Query("SELECT * FROM tb_episodes")
    List<Episode> getAllEpisodes();
}
