/*
 * Implements ChannelGroupRepo on a RoomDatabase. The constructor prepares three statement
 * adapters, for insert, delete and update, whose SQL and bind methods map a ChannelGroup's id,
 * group_id and channel_id onto statement parameters. Every write wraps its adapter call in a
 * transaction that is marked successful only after the call returns, so a failure rolls back the
 * whole batch. Every read acquires a pooled RoomSQLiteQuery, binds its arguments from index 1 and
 * maps rows by column name. In a finally block it then closes the cursor and releases the query.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.ChannelGroup;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroupRepo_Impl implements ChannelGroupRepo {
  /**
   * The database that all methods share; it owns the transactions and runs the read queries.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChannelGroup;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannelGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChannelGroup;

  public ChannelGroupRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelGroup = new EntityInsertionAdapter<ChannelGroup>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns a new row id: id 0 gets
        // the next free id, while id 7 is stored as 7. OR ABORT makes a conflicting row throw
        // instead of replacing the existing one.
        return "INSERT OR ABORT INTO `tb_channel_groups`(`id`,`group_id`,`channel_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelGroup value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getGroupId());
        stmt.bindLong(3, value.getChannelId());
      }
    };
    this.__deletionAdapterOfChannelGroup = new EntityDeletionOrUpdateAdapter<ChannelGroup>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; the group_id and channel_id of the passed object are
        // ignored.
        return "DELETE FROM `tb_channel_groups` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelGroup value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfChannelGroup = new EntityDeletionOrUpdateAdapter<ChannelGroup>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice, once as the new value and once in the WHERE clause, so this statement
        // never changes a row's id; it rewrites only group_id and channel_id.
        return "UPDATE OR ABORT `tb_channel_groups` SET `id` = ?,`group_id` = ?,`channel_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelGroup value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getGroupId());
        stmt.bindLong(3, value.getChannelId());
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insert(ChannelGroup channelGroup) {
    // If setTransactionSuccessful is not reached, the endTransaction in finally rolls back, so an
    // ABORT conflict leaves no partial row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelGroup.insert(channelGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ChannelGroup... channelGroups) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity. Because all of them run in one
      // transaction, either every delete commits or none does.
      __deletionAdapterOfChannelGroup.handleMultiple(channelGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChannelGroup... channelGroups) {
    __db.beginTransaction();
    try {
      // Applies the same all-or-nothing rule as delete to each updated entity.
      __updateAdapterOfChannelGroup.handleMultiple(channelGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ChannelGroup findOne(int channelId, int groupId) {
    // The second argument to acquire is the number of ? placeholders, and it must match the
    // bindLong calls below.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_channel_groups WHERE channel_id = ? AND group_id = ?", 2);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, channelId);
    _argIndex = 2;
    _sql.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_sql);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks the column, instead of reading
      // index -1.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final ChannelGroup _result;
      // Only the first matching row is read; with no match the result is null rather than an empty
      // object.
      if(_cursor.moveToFirst()) {
        _result = new ChannelGroup();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _result.setChannelId(_cursor.getInt(_cursorIndexOfChannelId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query returns to the pool, both on a normal return and on
      // an exception.
      _sql.release();
    }
  }

  @Override
  public List<ChannelGroup> getAllChannelGroups() {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_channel_groups", 0);
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      // The list is sized from getCount; an empty table yields an empty list, never null.
      final List<ChannelGroup> _result = new ArrayList<ChannelGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelGroup _item;
        _item = new ChannelGroup();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setChannelId(_cursor.getInt(_cursorIndexOfChannelId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public List<ChannelGroup> getAllChannelGroupsByChannel(int channelId) {
    // Uses the same row mapping as getAllChannelGroups, limited to the links for one channel.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_channel_groups WHERE channel_id = ?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, channelId);
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final List<ChannelGroup> _result = new ArrayList<ChannelGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelGroup _item;
        _item = new ChannelGroup();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setChannelId(_cursor.getInt(_cursorIndexOfChannelId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public List<ChannelGroup> getAllChannelGroupsByGroup(int groupId) {
    // Mirrors the channel filter above, limited to the links for one group.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_channel_groups WHERE group_id = ?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final List<ChannelGroup> _result = new ArrayList<ChannelGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelGroup _item;
        _item = new ChannelGroup();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setChannelId(_cursor.getInt(_cursorIndexOfChannelId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }
}
