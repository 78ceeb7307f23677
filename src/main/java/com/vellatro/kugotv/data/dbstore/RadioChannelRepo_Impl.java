/*
 * Implements RadioChannelRepo against a RoomDatabase by mapping Radio objects to and from the
 * tb_radio_channels columns id, channel_name, channel_url, group_id and icon_url. The constructor
 * builds one adapter each for insert, delete and update. Each adapter holds the SQL and the code
 * that binds a Radio's fields to its placeholders. Every write method runs its adapter inside a
 * database transaction. Every read method binds its arguments to a pooled query, walks the
 * returned cursor into new Radio objects, and then closes the cursor and releases the query.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioChannelRepo_Impl implements RadioChannelRepo {
  /**
   * Database shared by all adapters and queries; its transaction calls bracket every write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRadio;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRadio;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRadio;

  public RadioChannelRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadio = new EntityInsertionAdapter<Radio>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row whose id already exists fail with a constraint error instead of
        // replacing the existing channel.
        return "INSERT OR ABORT INTO `tb_radio_channels`(`id`,`channel_name`,`channel_url`,`group_id`,`icon_url`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Radio value) {
        stmt.bindLong(1, value.getId());
        // bindString does not take null, so each nullable string column is bound as SQL NULL when
        // the getter returns null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getChannelUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelUrl());
        }
        stmt.bindLong(4, value.getGroupId());
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
      }
    };
    this.__deletionAdapterOfRadio = new EntityDeletionOrUpdateAdapter<Radio>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a Radio needs just its id set to delete its row; its other
        // fields are ignored.
        return "DELETE FROM `tb_radio_channels` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Radio value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRadio = new EntityDeletionOrUpdateAdapter<Radio>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: once to rewrite the column and once in the WHERE clause, bound at
        // index 6. The row with that id gets every column overwritten, and a Radio with no
        // matching row changes nothing.
        return "UPDATE OR ABORT `tb_radio_channels` SET `id` = ?,`channel_name` = ?,`channel_url` = ?,`group_id` = ?,`icon_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Radio value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getChannelUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelUrl());
        }
        stmt.bindLong(4, value.getGroupId());
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(Radio channel) {
    // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
    // insert skips it and rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRadio.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Radio... channels) {
    __db.beginTransaction();
    try {
      // Each channel is deleted by its own statement within this one transaction, so a failure
      // part-way rolls back the earlier deletes; an empty array changes nothing.
      __deletionAdapterOfRadio.handleMultiple(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Radio... channels) {
    __db.beginTransaction();
    try {
      // Uses the same all-or-nothing batching as delete, applied to the update statement.
      __updateAdapterOfRadio.handleMultiple(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Radio findOne(int channelId) {
    final String _sql = "SELECT * FROM tb_radio_channels WHERE id = ?";
    // acquire takes a query object sized for one argument from a shared pool. Release in the
    // finally block returns it, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before reading rows; a missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final Radio _result;
      // Only the first row is read; if no row matches the id, null is returned rather than an
      // empty Radio.
      if(_cursor.moveToFirst()) {
        _result = new Radio();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
        _result.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Radio> getAllChannels() {
    final String _sql = "SELECT * FROM tb_radio_channels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      // The list is sized from the row count and is empty, not null, when the table has no rows.
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item;
        _item = new Radio();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Radio> findChannelsForGroup(int groupId) {
    // Rows whose group_id is NULL never equal the bound value, so they are left out for every
    // groupId.
    final String _sql = "SELECT * FROM tb_radio_channels WHERE group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelUrl = _cursor.getColumnIndexOrThrow("channel_url");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item;
        _item = new Radio();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setChannelUrl(_cursor.getString(_cursorIndexOfChannelUrl));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
