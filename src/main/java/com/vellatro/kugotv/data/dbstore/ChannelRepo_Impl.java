/*
 * Maps Channel objects to rows of the tb_channels table and back, implementing the ChannelRepo
 * operations on a Room database. Writes go through three statement adapters built once in the
 * constructor, each pairing a SQL string with a bind method that fills its placeholders from a
 * Channel; insert, delete and update wrap them in a transaction. Reads acquire a pooled query,
 * bind any id argument, find column positions by name, copy each row into a new Channel, and close
 * the cursor and release the query in finally. Boolean flags are stored as 1 or 0 and read back as
 * true for any nonzero value.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelRepo_Impl implements ChannelRepo {
    /**
     * Database that every adapter and query in this class runs against; the write methods also
     * open and end their transactions on it directly.
     */
    private final RoomDatabase __db;
    /**
     * Single-row insert statement whose bind fills 11 placeholders in column order.
     */
    private final EntityInsertionAdapter __insertionAdapterOfChannel;
    /**
     * Deletes by id alone; no other field of the Channel affects which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannel;
    /**
     * Rewrites all 11 columns of the row whose id matches the Channel's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfChannel;

    /**
     * Builds the three write adapters up front so each write method only binds values and
     * executes; all of them share the database passed in here.
     */
    public ChannelRepo_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement with an exception
                // instead of replacing or skipping the row, so insert never reaches
                // setTransactionSuccessful in that case.
                return "INSERT OR ABORT INTO `tb_channels`(`id`,`channel_name`,`icon_url`,`channel_url`,`xml_tv_id`,`has_epg`,`is_video`,`has_hls`,`max_delay`,`is_favorite`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Channel value) {
                // Placeholder numbers follow the column list in createQuery: 1 is id, 2 to 5 the
                // text columns, 6 to 8 the flags, 9 max_delay, 10 is_favorite, 11 position;
                // reordering only one side puts values in the wrong columns.
                stmt.bindLong(1, value.getId());
                // Null text fields are bound explicitly as SQL NULL rather than passed to
                // bindString.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getChannelUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getChannelUrl());
                }
                if (value.getXmlTvId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getXmlTvId());
                }
                final int _tmp;
                // SQLite has no boolean type, so true binds 1 and false binds 0; the read methods
                // turn these back into booleans with a nonzero test.
                _tmp = value.isEpgProvided() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isVideoChannel() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHlsProvided() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                stmt.bindLong(9, value.getMaxDelay());
                final int _tmp_3;
                _tmp_3 = value.isFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp_3);
                stmt.bindLong(11, value.getPosition());
            }
        };
        this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched only on id, so a Channel holding just the right id is enough to
                // delete its row.
                return "DELETE FROM `tb_channels` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Channel value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice, once in SET and once in WHERE, which makes 12 placeholders
                // in all.
                return "UPDATE OR ABORT `tb_channels` SET `id` = ?,`channel_name` = ?,`icon_url` = ?,`channel_url` = ?,`xml_tv_id` = ?,`has_epg` = ?,`is_video` = ?,`has_hls` = ?,`max_delay` = ?,`is_favorite` = ?,`position` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Channel value) {
                // Placeholders 1 to 11 are bound exactly as in the insert adapter.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getChannelUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getChannelUrl());
                }
                if (value.getXmlTvId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getXmlTvId());
                }
                final int _tmp;
                _tmp = value.isEpgProvided() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isVideoChannel() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHlsProvided() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                stmt.bindLong(9, value.getMaxDelay());
                final int _tmp_3;
                _tmp_3 = value.isFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp_3);
                stmt.bindLong(11, value.getPosition());
                // Placeholder 12 feeds the WHERE clause with the same id, so the row is found by
                // the Channel's current id and its id column is rewritten to that same value; a
                // Channel whose id has no row updates nothing.
                stmt.bindLong(12, value.getId());
            }
        };
    }

    /**
     * Inserts one channel in its own transaction; if the insert throws, setTransactionSuccessful
     * is skipped and endTransaction in finally rolls the write back before the exception reaches
     * the caller.
     */
    @Override
    public void insert(Channel channel) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfChannel.insert(channel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes each given channel by id inside one transaction, so either all the deletes commit
     * or, on an exception, none do; an empty argument list runs no statements.
     */
    @Override
    public void delete(Channel... channels) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfChannel.handleMultiple(channels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes each channel's values to its row by id inside one transaction, with the same
     * all-or-nothing commit as delete; a conflict under UPDATE OR ABORT throws and rolls back the
     * whole batch.
     */
    @Override
    public void update(Channel... channels) {
        __db.beginTransaction();
        try {
            __updateAdapterOfChannel.handleMultiple(channels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the channel with the given id, or null when no row matches; only the first cursor
     * row is read.
     */
    @Override
    public Channel findOne(int id) {
        final String _sql = "SELECT * FROM tb_channels WHERE id = ?";
        // acquire takes a query object from Room's shared pool sized for one argument; release in
        // finally returns it to the pool, so it must not be used after this method ends.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once before any row is read; a missing column
            // throws IllegalArgumentException rather than reading the wrong field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
            final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xml_tv_id");
            final int _cursorIndexOfEpgProvided = _cursor.getColumnIndexOrThrow("has_epg");
            final int _cursorIndexOfVideoChannel = _cursor.getColumnIndexOrThrow("is_video");
            final int _cursorIndexOfHlsProvided = _cursor.getColumnIndexOrThrow("has_hls");
            final int _cursorIndexOfMaxDelay = _cursor.getColumnIndexOrThrow("max_delay");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final Channel _result;
            // moveToFirst is false on an empty result, which leads to the null return below.
            if(_cursor.moveToFirst()) {
                _result = new Channel();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
                _result.setXmlTvId(_cursor.getString(_cursorIndexOfXmlTvId));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEpgProvided);
                // Any nonzero stored value reads as true, so the 1 written by the adapters becomes
                // true and 0 becomes false.
                _result.setEpgProvided(_tmp != 0);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoChannel);
                _result.setVideoChannel(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHlsProvided);
                _result.setHlsProvided(_tmp_2 != 0);
                _result.setMaxDelay(_cursor.getInt(_cursorIndexOfMaxDelay));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _result.setFavorite(_tmp_3 != 0);
                _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query sit in finally so they run even when a
            // column lookup or setter throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as findOne, but the row must also be a favorite: for a channel stored with is_favorite
     * 0 this returns null while findOne would return it.
     */
    @Override
    public Channel findOneFavorite(int id) {
        // A bare is_favorite in WHERE is true for nonzero values, so rows holding 1 pass and rows
        // holding 0 or NULL are dropped.
        final String _sql = "SELECT * FROM tb_channels WHERE id = ? AND is_favorite";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
            final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xml_tv_id");
            final int _cursorIndexOfEpgProvided = _cursor.getColumnIndexOrThrow("has_epg");
            final int _cursorIndexOfVideoChannel = _cursor.getColumnIndexOrThrow("is_video");
            final int _cursorIndexOfHlsProvided = _cursor.getColumnIndexOrThrow("has_hls");
            final int _cursorIndexOfMaxDelay = _cursor.getColumnIndexOrThrow("max_delay");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final Channel _result;
            if(_cursor.moveToFirst()) {
                _result = new Channel();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
                _result.setXmlTvId(_cursor.getString(_cursorIndexOfXmlTvId));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEpgProvided);
                _result.setEpgProvided(_tmp != 0);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoChannel);
                _result.setVideoChannel(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHlsProvided);
                _result.setHlsProvided(_tmp_2 != 0);
                _result.setMaxDelay(_cursor.getInt(_cursorIndexOfMaxDelay));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _result.setFavorite(_tmp_3 != 0);
                _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every channel sorted by name, or an empty list, not null, when the table has no
     * rows.
     */
    @Override
    public List<Channel> getAllChannels() {
        // In ascending order SQLite sorts NULL lowest, so channels with a NULL channel_name come
        // before all named ones.
        final String _sql = "SELECT * FROM tb_channels ORDER BY channel_name ASC";
        // Zero is passed as the argument count because this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
            final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xml_tv_id");
            final int _cursorIndexOfEpgProvided = _cursor.getColumnIndexOrThrow("has_epg");
            final int _cursorIndexOfVideoChannel = _cursor.getColumnIndexOrThrow("is_video");
            final int _cursorIndexOfHlsProvided = _cursor.getColumnIndexOrThrow("has_hls");
            final int _cursorIndexOfMaxDelay = _cursor.getColumnIndexOrThrow("max_delay");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            // The list is presized to the row count so adding the rows never grows it.
            final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row one
            // and the loop stops when it returns false after the last row.
            while(_cursor.moveToNext()) {
                final Channel _item;
                _item = new Channel();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
                _item.setXmlTvId(_cursor.getString(_cursorIndexOfXmlTvId));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEpgProvided);
                _item.setEpgProvided(_tmp != 0);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoChannel);
                _item.setVideoChannel(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHlsProvided);
                _item.setHlsProvided(_tmp_2 != 0);
                _item.setMaxDelay(_cursor.getInt(_cursorIndexOfMaxDelay));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _item.setFavorite(_tmp_3 != 0);
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only favorite channels sorted by name, using the same truthy is_favorite test as
     * findOneFavorite; the list is empty when no channel is a favorite.
     */
    @Override
    public List<Channel> getAllFavoriteChannels() {
        final String _sql = "SELECT * FROM tb_channels WHERE is_favorite ORDER BY channel_name ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
            final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xml_tv_id");
            final int _cursorIndexOfEpgProvided = _cursor.getColumnIndexOrThrow("has_epg");
            final int _cursorIndexOfVideoChannel = _cursor.getColumnIndexOrThrow("is_video");
            final int _cursorIndexOfHlsProvided = _cursor.getColumnIndexOrThrow("has_hls");
            final int _cursorIndexOfMaxDelay = _cursor.getColumnIndexOrThrow("max_delay");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Channel _item;
                _item = new Channel();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
                _item.setXmlTvId(_cursor.getString(_cursorIndexOfXmlTvId));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEpgProvided);
                _item.setEpgProvided(_tmp != 0);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoChannel);
                _item.setVideoChannel(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHlsProvided);
                _item.setHlsProvided(_tmp_2 != 0);
                _item.setMaxDelay(_cursor.getInt(_cursorIndexOfMaxDelay));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _item.setFavorite(_tmp_3 != 0);
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the channels linked to the given group through the tb_channel_groups link table,
     * sorted by name; an unknown groupId gives an empty list.
     */
    @Override
    public List<Channel> findChannelsForGroup(final int groupId) {
        // Selecting tb_channels.* keeps the joined tables' columns out of the result, so names
        // such as id below resolve to the channel's own columns. Each matching link row yields one
        // result row, so a channel linked twice to the group appears twice, and a link whose
        // group_id has no row in tb_groups yields nothing.
        final String _sql = "SELECT tb_channels.* FROM tb_channels INNER JOIN tb_channel_groups ON tb_channels.id = tb_channel_groups.channel_id INNER JOIN tb_groups ON tb_groups.id = tb_channel_groups.group_id WHERE tb_groups.id = ? ORDER BY channel_name ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, groupId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
            final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xml_tv_id");
            final int _cursorIndexOfEpgProvided = _cursor.getColumnIndexOrThrow("has_epg");
            final int _cursorIndexOfVideoChannel = _cursor.getColumnIndexOrThrow("is_video");
            final int _cursorIndexOfHlsProvided = _cursor.getColumnIndexOrThrow("has_hls");
            final int _cursorIndexOfMaxDelay = _cursor.getColumnIndexOrThrow("max_delay");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Channel _item;
                _item = new Channel();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
                _item.setXmlTvId(_cursor.getString(_cursorIndexOfXmlTvId));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEpgProvided);
                _item.setEpgProvided(_tmp != 0);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoChannel);
                _item.setVideoChannel(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHlsProvided);
                _item.setHlsProvided(_tmp_2 != 0);
                _item.setMaxDelay(_cursor.getInt(_cursorIndexOfMaxDelay));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _item.setFavorite(_tmp_3 != 0);
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
