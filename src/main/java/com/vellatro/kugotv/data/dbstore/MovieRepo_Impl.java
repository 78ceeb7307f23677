/*
 * Stores and loads Movie objects as rows of the tb_movies table through one RoomDatabase. The
 * constructor builds three statement adapters (insert-or-replace, delete by id, update by id), and
 * each write method runs its adapter inside a database transaction. Every read method follows the
 * same path: acquire a pooled query, bind its arguments, resolve each column index by name, copy
 * each cursor row into a new Movie, then close the cursor and release the query in a finally
 * block. Columns and Movie fields are matched by position in the writers and by column name in the
 * readers.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.vod.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls such as insert(movie) and
 * handleMultiple(movie) are unchecked; this annotation silences those warnings for the whole
 * class.
 */
@SuppressWarnings("unchecked")
public class MovieRepo_Impl implements MovieRepo {
  /**
   * The one database handle shared by all three adapters and every query below; the write methods
   * also use it to open and close transactions.
   */
  private final RoomDatabase __db;

  /**
   * Writes one Movie as a full row. Because the statement uses OR REPLACE, an insert that hits a
   * uniqueness conflict removes the clashing row and writes the new one instead of throwing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMovie;

  /**
   * Removes rows by id only; every other field of the Movie passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMovie;

  /**
   * Rewrites every column of the row whose id matches the Movie's id. If no row matches, nothing
   * changes and no error is raised.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMovie;

  /**
   * Each adapter is an anonymous subclass that supplies its SQL text and a bind method. Each one
   * captures the same database so its statements run on the connection the transactions below
   * open.
   */
  public MovieRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovie = new EntityInsertionAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        // Eighteen columns and eighteen placeholders. The bind method below must fill positions 1
        // to 18 in exactly this column order, so adding or moving a column means changing both
        // places together.
        return "INSERT OR REPLACE INTO `tb_movies`(`id`,`title`,`original_title`,`movie_url`,`description`,`director`,`cast`,`year`,`length`,`rating`,`trailer_url`,`poster_url`,`sm_poster_url`,`group_id`,`last_play_time`,`is_favorite`,`genre`,`vod_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        // Placeholder indexes start at 1, not 0. Position 1 is the id column, so a Movie with id
        // 42 is bound as the long 42 here.
        stmt.bindLong(1, value.getId());
        // Each nullable text field is checked first so that a null field is stored as SQL NULL;
        // the readers later turn NULL back into a null String.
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
        // Year and length are boxed values that may be null. The check has to come before
        // bindLong, because unboxing a null Integer throws NullPointerException.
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
        // Group id, last play time and vod type are bound without a null check, so each row always
        // gets a number in these three columns.
        stmt.bindLong(14, value.getGroupId());
        stmt.bindLong(15, value.getLastPlayTime());
        final int _tmp;
        // SQLite has no boolean column type, so the flag is stored as 1 for true and 0 for false.
        // The readers map any nonzero value back to true.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.getGenre() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getGenre());
        }
        // Position 18 is the last placeholder and matches the final `vod_type` column of the
        // insert statement.
        stmt.bindLong(18, value.getVodType());
      }
    };
    this.__deletionAdapterOfMovie = new EntityDeletionOrUpdateAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        // A single placeholder, so bind fills only position 1. Deleting a Movie whose id has no
        // row affects zero rows and does not fail.
        return "DELETE FROM `tb_movies` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMovie = new EntityDeletionOrUpdateAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        // Nineteen placeholders: eighteen for the SET list and one for the WHERE id. OR ABORT
        // makes a constraint violation throw, which undoes this statement's changes.
        return "UPDATE OR ABORT `tb_movies` SET `id` = ?,`title` = ?,`original_title` = ?,`movie_url` = ?,`description` = ?,`director` = ?,`cast` = ?,`year` = ?,`length` = ?,`rating` = ?,`trailer_url` = ?,`poster_url` = ?,`sm_poster_url` = ?,`group_id` = ?,`last_play_time` = ?,`is_favorite` = ?,`genre` = ?,`vod_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        // The same id is bound both here and at position 19, so the row's key is rewritten with
        // the value it already has.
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
        stmt.bindLong(14, value.getGroupId());
        stmt.bindLong(15, value.getLastPlayTime());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.getGenre() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getGenre());
        }
        stmt.bindLong(18, value.getVodType());
        // This last placeholder drives WHERE `id` = ?, which picks the row to overwrite. A Movie
        // with id 7 therefore changes only the row whose id is 7.
        stmt.bindLong(19, value.getId());
      }
    };
  }

  @Override
  public void insert(Movie movie) {
    // The insert runs inside a transaction of its own, so a failure partway leaves the table
    // unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMovie.insert(movie);
      // Marks the work as committed. If the insert throws, this line is skipped and endTransaction
      // rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, whether the block succeeded or threw, so no transaction is
      // left open on the shared database.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Movie... movie) {
    __db.beginTransaction();
    try {
      // Runs the delete once per Movie in the array, all within one transaction. An empty array
      // runs no statements and commits nothing.
      __deletionAdapterOfMovie.handleMultiple(movie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Movie... movie) {
    __db.beginTransaction();
    try {
      // Runs one update per Movie. If any update aborts on a constraint, the exception skips
      // setTransactionSuccessful, so updates already made earlier in the same call are rolled back
      // too.
      __updateAdapterOfMovie.handleMultiple(movie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Movie findOne(String playUrl) {
    // Looks a movie up by its play URL, stored in the movie_url column. No ORDER BY is given, so
    // when several rows share a URL, which one comes back is not defined.
    final String _sql = "SELECT * FROM tb_movies WHERE movie_url = ?";
    // Takes a query object from Room's shared pool, sized for one argument. It must be handed back
    // with release in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null URL is bound as SQL NULL. Since `movie_url = NULL` is never true in SQL, a null
    // argument always yields no row and the method returns null.
    if (playUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playUrl);
    }
    // The read runs outside any explicit transaction and returns a cursor that has to be closed,
    // which the finally block does.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before any rows are read. A missing column makes
      // getColumnIndexOrThrow throw IllegalArgumentException, which ends the read early.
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      final Movie _result;
      // moveToFirst returns false on an empty result, which leads to the null branch. Otherwise
      // only the first row is read and any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Movie();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _result.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _result.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        // getInt returns 0 for a NULL column, so isNull is checked first to keep an unknown year
        // or length as null rather than 0.
        _result.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _result.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _result.setRating(_cursor.getString(_cursorIndexOfRating));
        _result.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _result.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _result.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _result.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _result.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        // Reverses the 1/0 encoding used by the writers. A stored 1 gives true, 0 gives false, and
        // any other nonzero value also gives true.
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _result.setFavorite(_tmp != 0);
        _result.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _result.setVodType(_cursor.getInt(_cursorIndexOfVodType));
      } else {
        // No matching row yields null rather than an empty Movie, so callers must check for null
        // before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Movie> getAllMovies() {
    // Reads every row with no filter and no ORDER BY, so the order of the list is not defined.
    final String _sql = "SELECT * FROM tb_movies";
    // Zero arguments, since the SQL has no placeholders.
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      // The list is presized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits row one first and returns
      // false once past the last row.
      while(_cursor.moveToNext()) {
        final Movie _item;
        _item = new Movie();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp != 0);
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        // Each row gets a new Movie instance, so callers may change the returned objects without
        // affecting one another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Movie> findMoviesForGroup(int groupId) {
    // Returns every movie whose group_id equals the argument. A group with no movies gives an
    // empty list.
    final String _sql = "SELECT * FROM tb_movies WHERE group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int group id is widened to a long for binding. For example, group 3 matches rows whose
    // group_id is 3.
    _statement.bindLong(_argIndex, groupId);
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Movie _item;
        _item = new Movie();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp != 0);
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Movie> findMoviesInWatch() {
    // Keeps only rows with a positive last play time. A movie stored with last_play_time 0 is left
    // out, while one stored with 1 or more is included.
    final String _sql = "SELECT * FROM tb_movies WHERE last_play_time IS NOT NULL AND last_play_time > 0";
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      // Same row mapping as the other list readers; only the WHERE clause of this query differs.
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Movie _item;
        _item = new Movie();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp != 0);
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Movie findOneFavorite(int id) {
    // `AND is_favorite` tests the column as a truth value, so a row with the flag 0 is skipped. A
    // movie that exists but is not a favorite therefore returns null.
    final String _sql = "SELECT * FROM tb_movies WHERE id = ? AND is_favorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is the only bound argument; the favorite condition is written directly into the SQL
    // text.
    _statement.bindLong(_argIndex, id);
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      final Movie _result;
      // At most one row is read. Whether the id can match more than one row depends on the table's
      // key, which this code does not set.
      if(_cursor.moveToFirst()) {
        _result = new Movie();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _result.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _result.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        _result.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _result.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _result.setRating(_cursor.getString(_cursorIndexOfRating));
        _result.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _result.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _result.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _result.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _result.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _result.setFavorite(_tmp != 0);
        _result.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _result.setVodType(_cursor.getInt(_cursorIndexOfVodType));
      } else {
        // Null here covers two cases: the id does not exist, or the movie exists but is not marked
        // as a favorite.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Movie> findAllFavoriteMovies() {
    // Only flagged rows, sorted by title with SQLite's default binary comparison. That means
    // uppercase titles sort before lowercase ones ("Zoo" before "apple"), and NULL titles come
    // first.
    final String _sql = "SELECT * FROM tb_movies WHERE is_favorite ORDER BY title ASC";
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
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("last_play_time");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfVodType = _cursor.getColumnIndexOrThrow("vod_type");
      // An empty list, never null, is returned when no movie is marked as a favorite.
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Movie _item;
        _item = new Movie();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setOriginalTitle(_cursor.getString(_cursorIndexOfOriginalTitle));
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setDirector(_cursor.getString(_cursorIndexOfDirector));
        _item.setCastMembers(_cursor.getString(_cursorIndexOfCastMembers));
        _item.setYear(_cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getInt(_cursorIndexOfYear));
        _item.setLength(_cursor.isNull(_cursorIndexOfLength) ? null : _cursor.getInt(_cursorIndexOfLength));
        _item.setRating(_cursor.getString(_cursorIndexOfRating));
        _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        _item.setPosterUrl(_cursor.getString(_cursorIndexOfPosterUrl));
        _item.setSmallPosterUrl(_cursor.getString(_cursorIndexOfSmallPosterUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp != 0);
        _item.setGenre(_cursor.getString(_cursorIndexOfGenre));
        _item.setVodType(_cursor.getInt(_cursorIndexOfVodType));
        // Rows are added in cursor order, so the list keeps the title order set by the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen here even if a row fails to map
      // partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }
}
