/*
 * Implements VodGroupRepo by mapping VodGroup objects to the id, name and group_type columns of
 * tb_vod_groups. The group's type is not stored directly: GroupTypeRoomConverter turns it into a
 * nullable Integer on write and back on read. Writes run prebuilt insert, delete and update
 * adapters inside a transaction on the shared database. Reads bind arguments to a pooled query,
 * copy cursor rows into new VodGroup objects, then close the cursor and release the query.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.dbstore.converters.GroupTypeRoomConverter;
import com.vellatro.kugotv.data.models.vod.VodGroup;

import java.util.ArrayList;
import java.util.List;

public class VodGroupRepo_Impl implements VodGroupRepo {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVodGroup;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVodGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVodGroup;

  public VodGroupRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVodGroup = new EntityInsertionAdapter<VodGroup>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes inserting an id that already exists throw a constraint error instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `tb_vod_groups`(`id`,`name`,`group_type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VodGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Integer _tmp;
        // A null result from the converter is bound as SQL NULL, because bindLong needs a
        // primitive value and unboxing null would throw.
        _tmp = GroupTypeRoomConverter.toInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfVodGroup = new EntityDeletionOrUpdateAdapter<VodGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_vod_groups` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VodGroup value) {
        // Deletion matches on id alone; the name and type of the passed group are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVodGroup = new EntityDeletionOrUpdateAdapter<VodGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `tb_vod_groups` SET `id` = ?,`name` = ?,`group_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VodGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Integer _tmp;
        _tmp = GroupTypeRoomConverter.toInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // The id is bound again at index 4 for the WHERE clause, so the row with that id has all
        // three columns overwritten.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(VodGroup group) {
    __db.beginTransaction();
    try {
      // Commits only when setTransactionSuccessful is reached; an exception from the insert leaves
      // it unset and endTransaction rolls back.
      __insertionAdapterOfVodGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(VodGroup... groups) {
    __db.beginTransaction();
    try {
      // All deletes run in one transaction: one failure undoes the others, and an empty array
      // changes nothing.
      __deletionAdapterOfVodGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(VodGroup... groups) {
    __db.beginTransaction();
    try {
      __updateAdapterOfVodGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VodGroup findOne(String name) {
    final String _sql = "SELECT * FROM tb_vod_groups WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, but name = NULL is never true in SQL, so findOne(null) always
    // returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("group_type");
      final VodGroup _result;
      // Only the first matching row is read; if several groups share a name, the query does not
      // fix which one comes first.
      if(_cursor.moveToFirst()) {
        _result = new VodGroup();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        final Integer _tmpType;
        // getInt cannot report NULL, so the isNull check keeps a NULL group_type as a null Integer
        // before toGroupType maps it.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _result.setType(GroupTypeRoomConverter.toGroupType(_tmpType));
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
  public List<VodGroup> getAllGroups() {
    final String _sql = "SELECT * FROM tb_vod_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("group_type");
      // An empty table yields an empty list rather than null.
      final List<VodGroup> _result = new ArrayList<VodGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodGroup _item;
        _item = new VodGroup();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        // Each row's type goes through the same null-preserving conversion as in findOne.
        _item.setType(GroupTypeRoomConverter.toGroupType(_tmpType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
