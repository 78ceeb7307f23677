/*
 * Gives Room a concrete database over eight tables: TV channel groups, TV channels, their
 * many-to-many links, radio channels and groups, VOD groups, movies and episodes. createOpenHelper
 * hands RoomOpenHelper a delegate that creates, drops and checks the schema at version 7, and
 * turns on foreign keys each time the database opens so the declared cascades take effect.
 * createInvalidationTracker lists the same eight tables, so observers can be told when any of them
 * changes. clearAllTables empties every table in one transaction. The getters lazily build one
 * repository per kind and share it from then on.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete ChannelsDatabase; every table it creates, drops, checks, tracks or clears is one of the
 * same eight, so adding a table means touching each of those places.
 */
public class ChannelsDatabase_Impl extends ChannelsDatabase {
  /**
   * Each repository field stays null until its getter first runs; volatile lets a thread that
   * skips the lock see a fully built instance written by another thread.
   */
  private volatile GroupRepo _groupRepo;

  private volatile ChannelRepo _channelRepo;

  private volatile ChannelGroupRepo _channelGroupRepo;

  private volatile RadioGroupRepo _radioGroupRepo;

  private volatile RadioChannelRepo _radioChannelRepo;

  private volatile VodGroupRepo _vodGroupRepo;

  private volatile MovieRepo _movieRepo;

  private volatile EpisodeRepo _episodeRepo;

  /**
   * Builds the SQLite open helper. Room's open callback decides from the stored version whether to
   * create the tables, migrate them or drop them, then calls back into the delegate below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 7 is the schema version; opening a file with a lower version makes Room look for
    // migrations up to 7 before validateMigration runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Group ids have no AUTOINCREMENT, so rows keep the ids the caller supplies; only the
        // three text and integer attributes may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_groups` (`id` INTEGER NOT NULL, `group_name` TEXT, `group_type` INTEGER, `color_hex` TEXT, PRIMARY KEY(`id`))");
        // Boolean-like flags such as has_epg and is_favorite are stored as NOT NULL integers, so
        // every channel row must carry a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_channels` (`id` INTEGER NOT NULL, `channel_name` TEXT, `icon_url` TEXT, `channel_url` TEXT, `xml_tv_id` TEXT, `has_epg` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, `has_hls` INTEGER NOT NULL, `max_delay` INTEGER NOT NULL, `is_favorite` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The index on is_favorite lets queries that filter on favourites avoid a full scan of
        // tb_channels.
        _db.execSQL("CREATE  INDEX `index_tb_channels_is_favorite` ON `tb_channels` (`is_favorite`)");
        // Link rows get their own AUTOINCREMENT id, so the same group and channel pair can appear
        // more than once; deleting a group or a channel deletes its link rows through ON DELETE
        // CASCADE.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_channel_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, FOREIGN KEY(`group_id`) REFERENCES `tb_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`channel_id`) REFERENCES `tb_channels`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The composite index covers lookups by group and channel together, while the two
        // single-column indices below cover lookups from either side alone.
        _db.execSQL("CREATE  INDEX `index_tb_channel_groups_group_id_channel_id` ON `tb_channel_groups` (`group_id`, `channel_id`)");
        _db.execSQL("CREATE  INDEX `index_tb_channel_groups_group_id` ON `tb_channel_groups` (`group_id`)");
        _db.execSQL("CREATE  INDEX `index_tb_channel_groups_channel_id` ON `tb_channel_groups` (`channel_id`)");
        // The foreign key names tb_radio_groups even though that table is created a few statements
        // later; SQLite accepts this because it checks foreign keys when rows change, not when
        // tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_radio_channels` (`id` INTEGER NOT NULL, `channel_name` TEXT, `channel_url` TEXT, `group_id` INTEGER NOT NULL, `icon_url` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `tb_radio_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_tb_radio_channels_group_id` ON `tb_radio_channels` (`group_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_radio_groups` (`id` INTEGER NOT NULL, `group_name` TEXT, PRIMARY KEY(`id`))");
        // name is the only NOT NULL text column in the schema, so inserting a VOD group without a
        // name fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_vod_groups` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `group_type` INTEGER, PRIMARY KEY(`id`))");
        // Deleting a VOD group cascades to all of its movies; last_play_time, is_favorite and
        // vod_type must always be set, while year and length may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_movies` (`id` INTEGER NOT NULL, `title` TEXT, `original_title` TEXT, `movie_url` TEXT, `description` TEXT, `director` TEXT, `cast` TEXT, `year` INTEGER, `length` INTEGER, `rating` TEXT, `trailer_url` TEXT, `poster_url` TEXT, `sm_poster_url` TEXT, `group_id` INTEGER NOT NULL, `last_play_time` INTEGER NOT NULL, `is_favorite` INTEGER NOT NULL, `genre` TEXT, `vod_type` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `tb_vod_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_tb_movies_group_id` ON `tb_movies` (`group_id`)");
        _db.execSQL("CREATE  INDEX `index_tb_movies_is_favorite` ON `tb_movies` (`is_favorite`)");
        // Episodes point to their parent through parent_id, which is only indexed and carries no
        // foreign key, so deleting a movie or a VOD group leaves its episodes in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_episodes` (`id` INTEGER NOT NULL, `title` TEXT, `original_title` TEXT, `movie_url` TEXT, `description` TEXT, `director` TEXT, `cast` TEXT, `year` INTEGER, `length` INTEGER, `rating` TEXT, `trailer_url` TEXT, `poster_url` TEXT, `sm_poster_url` TEXT, `parent_id` INTEGER NOT NULL, `vod_type` INTEGER NOT NULL, `seasons_count` INTEGER NOT NULL, `episodes_count` INTEGER NOT NULL, `season_number` INTEGER NOT NULL, `episode_number` INTEGER NOT NULL, `genre` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_tb_episodes_parent_id` ON `tb_episodes` (`parent_id`)");
        // room_master_table holds a single row with id 42 whose identity_hash records which schema
        // the file was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash string is given to RoomOpenHelper below, so the value written here and
        // that argument must stay identical or the check made on open will fail.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b874d84027c3697144ff3b8f2f62e201\")");
      }

      // Drops only the eight entity tables; their indices go with them because SQLite drops a
      // table's indices along with the table.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_channels`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_channel_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_radio_channels`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_radio_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_vod_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_movies`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_episodes`");
      }

      // Runs after the tables exist on a new file, passing the database to each registered
      // callback in the order the callbacks were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // throwing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before anything else, so the invalidation tracker and the
        // callbacks already see it in place.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the tables named in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, reads the real structure of each table and compares it with the
      // expected one built here. The first table that differs in columns, types, nullability,
      // primary key, foreign keys or indices stops the open with an IllegalStateException that
      // prints both versions.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbGroups = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, declared type, NOT NULL and primary-key position; 1 marks id as
        // the first and only key column, and 0 marks a column that is not part of the key.
        _columnsTbGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbGroups.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0));
        _columnsTbGroups.put("group_type", new TableInfo.Column("group_type", "INTEGER", false, 0));
        _columnsTbGroups.put("color_hex", new TableInfo.Column("color_hex", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbGroups = new HashSet<TableInfo.Index>(0);
        // TableInfo equality covers the column map and the foreign-key and index sets, so an extra
        // or missing index on the existing table fails the check just as a changed column does.
        final TableInfo _infoTbGroups = new TableInfo("tb_groups", _columnsTbGroups, _foreignKeysTbGroups, _indicesTbGroups);
        // Reads the table as it actually exists on disk; a table that is missing altogether also
        // fails the equality check below.
        final TableInfo _existingTbGroups = TableInfo.read(_db, "tb_groups");
        // Any mismatch means a migration left the table in a different shape from the one the
        // create statements above would give.
        if (! _infoTbGroups.equals(_existingTbGroups)) {
          throw new IllegalStateException("Migration didn't properly handle tb_groups(com.vellatro.kugotv.data.models.Group).\n"
                  + " Expected:\n" + _infoTbGroups + "\n"
                  + " Found:\n" + _existingTbGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsTbChannels = new HashMap<String, TableInfo.Column>(11);
        _columnsTbChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbChannels.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0));
        _columnsTbChannels.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
        _columnsTbChannels.put("channel_url", new TableInfo.Column("channel_url", "TEXT", false, 0));
        _columnsTbChannels.put("xml_tv_id", new TableInfo.Column("xml_tv_id", "TEXT", false, 0));
        _columnsTbChannels.put("has_epg", new TableInfo.Column("has_epg", "INTEGER", true, 0));
        _columnsTbChannels.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0));
        _columnsTbChannels.put("has_hls", new TableInfo.Column("has_hls", "INTEGER", true, 0));
        _columnsTbChannels.put("max_delay", new TableInfo.Column("max_delay", "INTEGER", true, 0));
        _columnsTbChannels.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0));
        _columnsTbChannels.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbChannels = new HashSet<TableInfo.Index>(1);
        // The false argument marks a non-unique index, matching the plain CREATE INDEX statement
        // above.
        _indicesTbChannels.add(new TableInfo.Index("index_tb_channels_is_favorite", false, Arrays.asList("is_favorite")));
        final TableInfo _infoTbChannels = new TableInfo("tb_channels", _columnsTbChannels, _foreignKeysTbChannels, _indicesTbChannels);
        final TableInfo _existingTbChannels = TableInfo.read(_db, "tb_channels");
        if (! _infoTbChannels.equals(_existingTbChannels)) {
          throw new IllegalStateException("Migration didn't properly handle tb_channels(com.vellatro.kugotv.data.models.Channel).\n"
                  + " Expected:\n" + _infoTbChannels + "\n"
                  + " Found:\n" + _existingTbChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsTbChannelGroups = new HashMap<String, TableInfo.Column>(3);
        _columnsTbChannelGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbChannelGroups.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0));
        _columnsTbChannelGroups.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbChannelGroups = new HashSet<TableInfo.ForeignKey>(2);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns, in that order.
        _foreignKeysTbChannelGroups.add(new TableInfo.ForeignKey("tb_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("id")));
        _foreignKeysTbChannelGroups.add(new TableInfo.ForeignKey("tb_channels", "CASCADE", "NO ACTION", Arrays.asList("channel_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTbChannelGroups = new HashSet<TableInfo.Index>(3);
        // Index column order matters here: a composite index on group_id then channel_id is a
        // different index from one on channel_id then group_id.
        _indicesTbChannelGroups.add(new TableInfo.Index("index_tb_channel_groups_group_id_channel_id", false, Arrays.asList("group_id", "channel_id")));
        _indicesTbChannelGroups.add(new TableInfo.Index("index_tb_channel_groups_group_id", false, Arrays.asList("group_id")));
        _indicesTbChannelGroups.add(new TableInfo.Index("index_tb_channel_groups_channel_id", false, Arrays.asList("channel_id")));
        final TableInfo _infoTbChannelGroups = new TableInfo("tb_channel_groups", _columnsTbChannelGroups, _foreignKeysTbChannelGroups, _indicesTbChannelGroups);
        final TableInfo _existingTbChannelGroups = TableInfo.read(_db, "tb_channel_groups");
        if (! _infoTbChannelGroups.equals(_existingTbChannelGroups)) {
          throw new IllegalStateException("Migration didn't properly handle tb_channel_groups(com.vellatro.kugotv.data.models.ChannelGroup).\n"
                  + " Expected:\n" + _infoTbChannelGroups + "\n"
                  + " Found:\n" + _existingTbChannelGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsTbRadioChannels = new HashMap<String, TableInfo.Column>(5);
        _columnsTbRadioChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbRadioChannels.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0));
        _columnsTbRadioChannels.put("channel_url", new TableInfo.Column("channel_url", "TEXT", false, 0));
        _columnsTbRadioChannels.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0));
        _columnsTbRadioChannels.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRadioChannels = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTbRadioChannels.add(new TableInfo.ForeignKey("tb_radio_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTbRadioChannels = new HashSet<TableInfo.Index>(1);
        _indicesTbRadioChannels.add(new TableInfo.Index("index_tb_radio_channels_group_id", false, Arrays.asList("group_id")));
        final TableInfo _infoTbRadioChannels = new TableInfo("tb_radio_channels", _columnsTbRadioChannels, _foreignKeysTbRadioChannels, _indicesTbRadioChannels);
        final TableInfo _existingTbRadioChannels = TableInfo.read(_db, "tb_radio_channels");
        if (! _infoTbRadioChannels.equals(_existingTbRadioChannels)) {
          throw new IllegalStateException("Migration didn't properly handle tb_radio_channels(com.vellatro.kugotv.data.models.Radio).\n"
                  + " Expected:\n" + _infoTbRadioChannels + "\n"
                  + " Found:\n" + _existingTbRadioChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsTbRadioGroups = new HashMap<String, TableInfo.Column>(2);
        _columnsTbRadioGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbRadioGroups.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRadioGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRadioGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbRadioGroups = new TableInfo("tb_radio_groups", _columnsTbRadioGroups, _foreignKeysTbRadioGroups, _indicesTbRadioGroups);
        final TableInfo _existingTbRadioGroups = TableInfo.read(_db, "tb_radio_groups");
        if (! _infoTbRadioGroups.equals(_existingTbRadioGroups)) {
          throw new IllegalStateException("Migration didn't properly handle tb_radio_groups(com.vellatro.kugotv.data.models.RadioGroup).\n"
                  + " Expected:\n" + _infoTbRadioGroups + "\n"
                  + " Found:\n" + _existingTbRadioGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsTbVodGroups = new HashMap<String, TableInfo.Column>(3);
        _columnsTbVodGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // The true flag for name must match its NOT NULL declaration; a migration that adds the
        // column as nullable fails here.
        _columnsTbVodGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTbVodGroups.put("group_type", new TableInfo.Column("group_type", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbVodGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbVodGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbVodGroups = new TableInfo("tb_vod_groups", _columnsTbVodGroups, _foreignKeysTbVodGroups, _indicesTbVodGroups);
        final TableInfo _existingTbVodGroups = TableInfo.read(_db, "tb_vod_groups");
        if (! _infoTbVodGroups.equals(_existingTbVodGroups)) {
          throw new IllegalStateException("Migration didn't properly handle tb_vod_groups(com.vellatro.kugotv.data.models.vod.VodGroup).\n"
                  + " Expected:\n" + _infoTbVodGroups + "\n"
                  + " Found:\n" + _existingTbVodGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsTbMovies = new HashMap<String, TableInfo.Column>(18);
        _columnsTbMovies.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbMovies.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTbMovies.put("original_title", new TableInfo.Column("original_title", "TEXT", false, 0));
        _columnsTbMovies.put("movie_url", new TableInfo.Column("movie_url", "TEXT", false, 0));
        _columnsTbMovies.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTbMovies.put("director", new TableInfo.Column("director", "TEXT", false, 0));
        _columnsTbMovies.put("cast", new TableInfo.Column("cast", "TEXT", false, 0));
        _columnsTbMovies.put("year", new TableInfo.Column("year", "INTEGER", false, 0));
        _columnsTbMovies.put("length", new TableInfo.Column("length", "INTEGER", false, 0));
        _columnsTbMovies.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
        _columnsTbMovies.put("trailer_url", new TableInfo.Column("trailer_url", "TEXT", false, 0));
        _columnsTbMovies.put("poster_url", new TableInfo.Column("poster_url", "TEXT", false, 0));
        _columnsTbMovies.put("sm_poster_url", new TableInfo.Column("sm_poster_url", "TEXT", false, 0));
        _columnsTbMovies.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0));
        _columnsTbMovies.put("last_play_time", new TableInfo.Column("last_play_time", "INTEGER", true, 0));
        _columnsTbMovies.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0));
        _columnsTbMovies.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsTbMovies.put("vod_type", new TableInfo.Column("vod_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbMovies = new HashSet<TableInfo.ForeignKey>(1);
        // A migration that rebuilds tb_movies without the cascading key to tb_vod_groups fails
        // this check, even if every column is correct.
        _foreignKeysTbMovies.add(new TableInfo.ForeignKey("tb_vod_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTbMovies = new HashSet<TableInfo.Index>(2);
        _indicesTbMovies.add(new TableInfo.Index("index_tb_movies_group_id", false, Arrays.asList("group_id")));
        _indicesTbMovies.add(new TableInfo.Index("index_tb_movies_is_favorite", false, Arrays.asList("is_favorite")));
        final TableInfo _infoTbMovies = new TableInfo("tb_movies", _columnsTbMovies, _foreignKeysTbMovies, _indicesTbMovies);
        final TableInfo _existingTbMovies = TableInfo.read(_db, "tb_movies");
        if (! _infoTbMovies.equals(_existingTbMovies)) {
          throw new IllegalStateException("Migration didn't properly handle tb_movies(com.vellatro.kugotv.data.models.vod.Movie).\n"
                  + " Expected:\n" + _infoTbMovies + "\n"
                  + " Found:\n" + _existingTbMovies);
        }
        final HashMap<String, TableInfo.Column> _columnsTbEpisodes = new HashMap<String, TableInfo.Column>(20);
        _columnsTbEpisodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTbEpisodes.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTbEpisodes.put("original_title", new TableInfo.Column("original_title", "TEXT", false, 0));
        _columnsTbEpisodes.put("movie_url", new TableInfo.Column("movie_url", "TEXT", false, 0));
        _columnsTbEpisodes.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTbEpisodes.put("director", new TableInfo.Column("director", "TEXT", false, 0));
        _columnsTbEpisodes.put("cast", new TableInfo.Column("cast", "TEXT", false, 0));
        _columnsTbEpisodes.put("year", new TableInfo.Column("year", "INTEGER", false, 0));
        _columnsTbEpisodes.put("length", new TableInfo.Column("length", "INTEGER", false, 0));
        _columnsTbEpisodes.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
        _columnsTbEpisodes.put("trailer_url", new TableInfo.Column("trailer_url", "TEXT", false, 0));
        _columnsTbEpisodes.put("poster_url", new TableInfo.Column("poster_url", "TEXT", false, 0));
        _columnsTbEpisodes.put("sm_poster_url", new TableInfo.Column("sm_poster_url", "TEXT", false, 0));
        _columnsTbEpisodes.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0));
        _columnsTbEpisodes.put("vod_type", new TableInfo.Column("vod_type", "INTEGER", true, 0));
        _columnsTbEpisodes.put("seasons_count", new TableInfo.Column("seasons_count", "INTEGER", true, 0));
        _columnsTbEpisodes.put("episodes_count", new TableInfo.Column("episodes_count", "INTEGER", true, 0));
        _columnsTbEpisodes.put("season_number", new TableInfo.Column("season_number", "INTEGER", true, 0));
        _columnsTbEpisodes.put("episode_number", new TableInfo.Column("episode_number", "INTEGER", true, 0));
        _columnsTbEpisodes.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        // The empty foreign-key set means that a migration which adds a foreign key to tb_episodes
        // would now fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbEpisodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbEpisodes = new HashSet<TableInfo.Index>(1);
        _indicesTbEpisodes.add(new TableInfo.Index("index_tb_episodes_parent_id", false, Arrays.asList("parent_id")));
        final TableInfo _infoTbEpisodes = new TableInfo("tb_episodes", _columnsTbEpisodes, _foreignKeysTbEpisodes, _indicesTbEpisodes);
        final TableInfo _existingTbEpisodes = TableInfo.read(_db, "tb_episodes");
        if (! _infoTbEpisodes.equals(_existingTbEpisodes)) {
          throw new IllegalStateException("Migration didn't properly handle tb_episodes(com.vellatro.kugotv.data.models.vod.Episode).\n"
                  + " Expected:\n" + _infoTbEpisodes + "\n"
                  + " Found:\n" + _existingTbEpisodes);
        }
      }
    }, "b874d84027c3697144ff3b8f2f62e201", "5930994b4eb0702deb90ad02248778ab");
    // Passes the database file name and the callback above to the helper configuration; Room's
    // in-memory databases give no name here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory held in the database configuration rather than being built
    // directly, so Room's builder decides which SQLite implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists every table whose changes should reach observers; a table left out here would never
   * trigger them.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "tb_groups","tb_channels","tb_channel_groups","tb_radio_channels","tb_radio_groups","tb_vod_groups","tb_movies","tb_episodes");
  }

  /**
   * Deletes every row of every table while keeping the schema, then reclaims file space. Running
   * it on the main thread throws.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below can take a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Lollipop is the dividing line used here: from that level the code defers foreign-key checks
    // inside the transaction, and below it the code switches enforcement off for the whole
    // connection instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring puts off key checks until commit, so the deletes can run in any order even
        // though child tables reference parent tables.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, this delete also cascades into tb_channel_groups before that table
      // is cleared directly two lines later.
      _db.execSQL("DELETE FROM `tb_groups`");
      _db.execSQL("DELETE FROM `tb_channels`");
      _db.execSQL("DELETE FROM `tb_channel_groups`");
      _db.execSQL("DELETE FROM `tb_radio_channels`");
      _db.execSQL("DELETE FROM `tb_radio_groups`");
      _db.execSQL("DELETE FROM `tb_vod_groups`");
      _db.execSQL("DELETE FROM `tb_movies`");
      _db.execSQL("DELETE FROM `tb_episodes`");
      // Without this mark, endTransaction rolls back and every table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not a delete threw, so the connection is never left inside
      // an open transaction.
      super.endTransaction();
      // Turns enforcement back on for older devices, because later work on the same connection
      // relies on the cascades.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint writes the logged changes back into the main file before VACUUM
      // rebuilds it; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the connection is still in one,
      // for example when this method was called within an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy getter: the first null check avoids taking the lock once the repository
   * exists, and the second check inside the lock stops two threads from each building one. The
   * same pattern is repeated for all eight repositories.
   */
  @Override
  public GroupRepo getGroupRepo() {
    if (_groupRepo != null) {
      return _groupRepo;
    } else {
      // Every repository getter locks on this database instance, so first-time creation of
      // different repositories is serialized.
      synchronized(this) {
        if(_groupRepo == null) {
          // The repository is given this database instance, so it uses the same open helper and
          // connection as the rest of the class.
          _groupRepo = new GroupRepo_Impl(this);
        }
        return _groupRepo;
      }
    }
  }

  /**
   * Same lazy pattern; every later call returns the single ChannelRepo_Impl built on the first
   * call.
   */
  @Override
  public ChannelRepo getChannelRepo() {
    if (_channelRepo != null) {
      return _channelRepo;
    } else {
      synchronized(this) {
        if(_channelRepo == null) {
          _channelRepo = new ChannelRepo_Impl(this);
        }
        return _channelRepo;
      }
    }
  }

  /**
   * Same lazy pattern for the repository of channel-to-group link rows.
   */
  @Override
  public ChannelGroupRepo getChannelGroupRepo() {
    if (_channelGroupRepo != null) {
      return _channelGroupRepo;
    } else {
      synchronized(this) {
        if(_channelGroupRepo == null) {
          _channelGroupRepo = new ChannelGroupRepo_Impl(this);
        }
        return _channelGroupRepo;
      }
    }
  }

  /**
   * Same lazy pattern; one RadioGroupRepo_Impl is shared for the life of this database.
   */
  @Override
  public RadioGroupRepo getRadioGroupRepo() {
    if (_radioGroupRepo != null) {
      return _radioGroupRepo;
    } else {
      synchronized(this) {
        if(_radioGroupRepo == null) {
          _radioGroupRepo = new RadioGroupRepo_Impl(this);
        }
        return _radioGroupRepo;
      }
    }
  }

  /**
   * Same lazy pattern; one RadioChannelRepo_Impl is shared for the life of this database.
   */
  @Override
  public RadioChannelRepo getRadioChannelRepo() {
    if (_radioChannelRepo != null) {
      return _radioChannelRepo;
    } else {
      synchronized(this) {
        if(_radioChannelRepo == null) {
          _radioChannelRepo = new RadioChannelRepo_Impl(this);
        }
        return _radioChannelRepo;
      }
    }
  }

  /**
   * Same lazy pattern; one VodGroupRepo_Impl is shared for the life of this database.
   */
  @Override
  public VodGroupRepo getVodGroupRepo() {
    if (_vodGroupRepo != null) {
      return _vodGroupRepo;
    } else {
      synchronized(this) {
        if(_vodGroupRepo == null) {
          _vodGroupRepo = new VodGroupRepo_Impl(this);
        }
        return _vodGroupRepo;
      }
    }
  }

  /**
   * Same lazy pattern; one MovieRepo_Impl is shared for the life of this database.
   */
  @Override
  public MovieRepo getMovieRepo() {
    if (_movieRepo != null) {
      return _movieRepo;
    } else {
      synchronized(this) {
        if(_movieRepo == null) {
          _movieRepo = new MovieRepo_Impl(this);
        }
        return _movieRepo;
      }
    }
  }

  /**
   * Same lazy pattern; one EpisodeRepo_Impl is shared for the life of this database.
   */
  @Override
  public EpisodeRepo getEpisodeRepo() {
    if (_episodeRepo != null) {
      return _episodeRepo;
    } else {
      synchronized(this) {
        if(_episodeRepo == null) {
          _episodeRepo = new EpisodeRepo_Impl(this);
        }
        return _episodeRepo;
      }
    }
  }
}
