/*
 * Room data access for Episode rows in tb_episodes. The constructor builds one insert, one delete
 * and one update statement adapter, each binding Episode fields to numbered placeholders. insert,
 * delete and update wrap their adapter in a transaction that is marked successful only when no
 * exception escapes, and endTransaction in finally commits or rolls back. Both queries map rows
 * the same way: look up every column index by name, then build one Episode per row. They must
 * close the cursor and release the pooled statement in finally.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.vod.Episode;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Episode objects to tb_episodes, running each write in its own transaction.
 */
@SuppressWarnings("unchecked")
public class EpisodeRepo_Impl implements EpisodeRepo {
  /**
   * The database every statement runs against; its beginTransaction, setTransactionSuccessful and
   * endTransaction frame every write below.
   */
  private final RoomDatabase __db;

  /**
   * Keeps its compiled INSERT and binds fresh values for each entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEpisode;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisode;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEpisode;

  public EpisodeRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisode = new EntityInsertionAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a row that would break a uniqueness constraint replaces the
        // conflicting row instead of failing. The column list fixes the placeholder order, so bind
        // must fill index 1 (id) through 20 (genre) in this same order.
        return "INSERT OR REPLACE INTO `tb_episodes`(`id`,`title`,`original_title`,`movie_url`,`description`,`director`,`cast`,`year`,`length`,`rating`,`trailer_url`,`poster_url`,`sm_poster_url`,`parent_id`,`vod_type`,`seasons_count`,`episodes_count`,`season_number`,`episode_number`,`genre`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Episode value) {
        // id, parent_id, vod_type, the two counts and the season and episode numbers are bound
        // straight as longs, so they are never stored as NULL. The string fields and the boxed
        // year and length bind NULL when absent.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getOriginalTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalTitle());
        }
        if (value.getPlayUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlayUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getDirector() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDirector());
        }
        if (value.getCastMembers() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCastMembers());
        }
        // year and length are nullable Integers; binding NULL keeps an unknown value distinct from
        // 0, and the queries read NULL back as null.
        if (value.getYear() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getYear());
        }
        if (value.getLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLength());
        }
        if (value.getRating() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRating());
        }
        if (value.getTrailerUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTrailerUrl());
        }
        if (value.getPosterUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPosterUrl());
        }
        if (value.getSmallPosterUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSmallPosterUrl());
        }
        // Bound without a null check; the queries read these columns back with getInt.
        stmt.bindLong(14, value.getParentId());
        stmt.bindLong(15, value.getVodType());
        stmt.bindLong(16, value.getSeasonsCount());
        stmt.bindLong(17, value.getEpisodesCount());
        stmt.bindLong(18, value.getSeasonNumber());
        stmt.bindLong(19, value.getEpisodeNumber());
        if (value.getGenre() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGenre());
        }
      }
    };
    this.__deletionAdapterOfEpisode = new EntityDeletionOrUpdateAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed Episode play no part, and an id
        // with no stored row deletes nothing.
        return "DELETE FROM `tb_episodes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Episode value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEpisode = new EntityDeletionOrUpdateAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint clash aborts this statement instead of replacing rows. The
        // 21st placeholder is the WHERE id, bound to the same value as the first, so an update
        // never moves a row to another id, and an id with no stored row updates nothing.
        return "UPDATE OR ABORT `tb_episodes` SET `id` = ?,`title` = ?,`original_title` = ?,`movie_url` = ?,`description` = ?,`director` = ?,`cast` = ?,`year` = ?,`length` = ?,`rating` = ?,`trailer_url` = ?,`poster_url` = ?,`sm_poster_url` = ?,`parent_id` = ?,`vod_type` = ?,`seasons_count` = ?,`episodes_count` = ?,`season_number` = ?,`episode_number` = ?,`genre` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Episode value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getOriginalTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalTitle());
        }
        if (value.getPlayUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlayUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getDirector() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDirector());
        }
        if (value.getCastMembers() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCastMembers());
        }
        if (value.getYear() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getYear());
        }
        if (value.getLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLength());
        }
        if (value.getRating() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRating());
        }
        if (value.getTrailerUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTrailerUrl());
        }
        if (value.getPosterUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPosterUrl());
        }
        if (value.getSmallPosterUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSmallPosterUrl());
        }
        stmt.bindLong(14, value.getParentId());
        stmt.bindLong(15, value.getVodType());
        stmt.bindLong(16, value.getSeasonsCount());
        stmt.bindLong(17, value.getEpisodesCount());
        stmt.bindLong(18, value.getSeasonNumber());
        stmt.bindLong(19, value.getEpisodeNumber());
        if (value.getGenre() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGenre());
        }
        // Fills the WHERE id; it must stay last to match the 21st placeholder in the query.
        stmt.bindLong(21, value.getId());
      }
    };
  }

  @Override
  public void insert(Episode episode) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisode.insert(episode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Episode... episodes) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per episode inside this one transaction, so either
      // every listed row is removed or, on an exception, none is; an empty array commits with no
      // change.
      __deletionAdapterOfEpisode.handleMultiple(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Episode... episodes) {
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule as delete, with one UPDATE per episode.
      __updateAdapterOfEpisode.handleMultiple(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Episode> findEpisodesForSeries(String title) {
    // Matches the title column exactly. A null title binds NULL, and title = NULL is never true in
    // SQL, so that case returns an empty list.
    final String _sql = "SELECT * FROM tb_episodes WHERE title = ?";
    // Takes a statement from a shared pool with one argument slot; release in finally returns it,
    // so every path must reach that finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name rather than by position, since SELECT * fixes no order.
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, before any
      // row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfOriginalTitle = _cursor.getColumnIndexOrThrow("original_title");
      final int _cursorIndexOfPlayUrl = _cursor.getColumnIndexOrThrow("movie_url");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfCastMembers = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailer_url");
      final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
      final int _cursorIndexOfSmallPosterUrl = _cursor.getColumnIndexOrThrow("sm_poster_url");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      final int _cursorIndexOfSeasonsCount = _cursor.getColumnIndexOrThrow("seasons_count");
      final int _cursorIndexOfEpisodesCount = _cursor.getColumnIndexOrThrow("episodes_count");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("season_number");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episode_number");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      // Sized to the row count so the list does not grow while it is filled.
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        _item = new Episode();
        // Each setter reads its own column index; text columns pass SQL NULL through as null,
        // since getString returns null for it.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        // isNull is checked first because getInt would turn NULL into 0; this keeps a missing year
        // or length as null.
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        // These int columns have no null check, so a NULL stored there comes back as 0.
        _item.setParentId(_cursor.getInt(_cursorIndexOfParentId));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        _item.setSeasonsCount(_cursor.getInt(_cursorIndexOfSeasonsCount));
        _item.setEpisodesCount(_cursor.getInt(_cursorIndexOfEpisodesCount));
        _item.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
        _item.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, including a throw from getColumnIndexOrThrow, so the cursor is closed
      // and the pooled statement returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Episode> getAllEpisodes() {
    // Uses the same row mapping as findEpisodesForSeries but has no argument, so the pooled
    // statement is taken with zero bind slots; an empty table gives an empty list.
    final String _sql = "SELECT * FROM tb_episodes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfOriginalTitle = _cursor.getColumnIndexOrThrow("original_title");
      final int _cursorIndexOfPlayUrl = _cursor.getColumnIndexOrThrow("movie_url");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfCastMembers = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailer_url");
      final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
      final int _cursorIndexOfSmallPosterUrl = _cursor.getColumnIndexOrThrow("sm_poster_url");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      final int _cursorIndexOfSeasonsCount = _cursor.getColumnIndexOrThrow("seasons_count");
      final int _cursorIndexOfEpisodesCount = _cursor.getColumnIndexOrThrow("episodes_count");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("season_number");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episode_number");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        _item = new Episode();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        // isNull is checked before getInt so that an absent year or length stays null instead of
        // turning into 0.
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        // No null check here, so a NULL in any of these int columns reads back as 0.
        _item.setParentId(_cursor.getInt(_cursorIndexOfParentId));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        _item.setSeasonsCount(_cursor.getInt(_cursorIndexOfSeasonsCount));
        _item.setEpisodesCount(_cursor.getInt(_cursorIndexOfEpisodesCount));
        _item.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
        _item.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when mapping
      // throws partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }
}
