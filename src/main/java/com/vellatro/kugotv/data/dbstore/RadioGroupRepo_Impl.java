/*
 * Implements RadioGroupRepo by mapping RadioGroup objects to the id and group_name columns of
 * tb_radio_groups. Three adapters built in the constructor hold the insert, delete and update SQL
 * and bind a group's fields to it. Each write method runs its adapter inside a transaction on the
 * shared database. The two reads bind arguments to a pooled query, copy cursor rows into new
 * RadioGroup objects, then close the cursor and release the query.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupRepo_Impl implements RadioGroupRepo {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRadioGroup;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRadioGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRadioGroup;

  public RadioGroupRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioGroup = new EntityInsertionAdapter<RadioGroup>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT turns an insert of an existing id into a thrown constraint error and leaves the
        // stored group unchanged.
        return "INSERT OR ABORT INTO `tb_radio_groups`(`id`,`group_name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioGroup value) {
        stmt.bindLong(1, value.getId());
        // A null name is stored as SQL NULL because bindString cannot take null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__deletionAdapterOfRadioGroup = new EntityDeletionOrUpdateAdapter<RadioGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_radio_groups` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioGroup value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRadioGroup = new EntityDeletionOrUpdateAdapter<RadioGroup>(__db) {
      @Override
      public String createQuery() {
        // Index 3 repeats the id for the WHERE clause; an id with no stored row updates nothing
        // and raises no error.
        return "UPDATE OR ABORT `tb_radio_groups` SET `id` = ?,`group_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public void insert(RadioGroup group) {
    // The transaction is committed only when setTransactionSuccessful runs; if the insert throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRadioGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RadioGroup... group) {
    __db.beginTransaction();
    try {
      // handleMultiple runs one delete per group inside this transaction, so either all listed
      // groups are removed or, on an exception, none are.
      __deletionAdapterOfRadioGroup.handleMultiple(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RadioGroup... group) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRadioGroup.handleMultiple(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RadioGroup findOne(int groupId) {
    final String _sql = "SELECT * FROM tb_radio_groups WHERE id = ?";
    // The pooled query is released in the finally block after the cursor closes, so it goes back
    // to the pool even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("group_name");
      final RadioGroup _result;
      // A missing id gives null; because id is the key, at most one row can match.
      if(_cursor.moveToFirst()) {
        _result = new RadioGroup();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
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
  public List<RadioGroup> getAllGroups() {
    final String _sql = "SELECT * FROM tb_radio_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("group_name");
      // Returns an empty list, never null, when the table holds no groups.
      final List<RadioGroup> _result = new ArrayList<RadioGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioGroup _item;
        _item = new RadioGroup();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
