/*
 * Implements the group DAO on one Room database handle. The constructor builds three statement
 * adapters, for insert, delete and update, and each pairs a fixed SQL string with a bind method
 * that copies a Group's fields into the placeholders. The insert, update and delete methods each
 * run their adapter inside a transaction that is marked successful only after the adapter returns.
 * getAllGroups reads rows through a cursor and rebuilds Group objects, turning the stored integer
 * back into a type.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.vellatro.kugotv.data.dbstore.converters.GroupTypeRoomConverter;
import com.vellatro.kugotv.data.models.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Group objects to tb_groups. The group type is stored as a nullable integer through
 * GroupTypeRoomConverter; the channel list is not stored.
 */
@SuppressWarnings("unchecked")
public class GroupRepo_Impl implements GroupRepo {
  /**
   * This handle runs every statement and transaction here, and all three adapters are built on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGroup;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroup;

  public GroupRepo_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // bind fills the four placeholders in this column order, so changing the column list means
        // changing every bind index below.
        return "INSERT OR ABORT INTO `tb_groups`(`id`,`group_name`,`group_type`,`color_hex`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        // A null name or colour is bound as SQL NULL rather than being passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Integer _tmp;
        // If the converter returns null, the type is stored as NULL. Otherwise the integer goes
        // into the third placeholder.
        _tmp = GroupTypeRoomConverter.toInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColorHex());
        }
      }
    };
    this.__deletionAdapterOfGroup = new EntityDeletionOrUpdateAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a row is deleted by primary key whatever the object's other
        // fields hold.
        return "DELETE FROM `tb_groups` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGroup = new EntityDeletionOrUpdateAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched in WHERE from the same getter. This statement therefore
        // never moves a row to a new id.
        return "UPDATE OR ABORT `tb_groups` SET `id` = ?,`group_name` = ?,`group_type` = ?,`color_hex` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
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
        if (value.getColorHex() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColorHex());
        }
        // The fifth placeholder is the WHERE id. A Group with no matching row updates nothing.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insert(Group group) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back, so the table stays unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Group... groups) {
    __db.beginTransaction();
    try {
      // All groups in the array are updated inside this one transaction. An exception for any of
      // them rolls back the whole call.
      __updateAdapterOfGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Group... groups) {
    __db.beginTransaction();
    try {
      // The deletes share this one transaction in the same way, so either all commit or none do.
      __deletionAdapterOfGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Group> getAllGroups() {
    final String _sql = "SELECT * FROM tb_groups";
    // The query takes zero arguments because the SQL has no placeholders. It is released in
    // finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once before the loop. A missing column throws before any row
      // is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("group_name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("group_type");
      final int _cursorIndexOfColorHex = _cursor.getColumnIndexOrThrow("color_hex");
      // The list is sized to the row count, so an empty table gives an empty list, not null.
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final Integer _tmpType;
        // isNull is checked first because getInt cannot report NULL, so a missing type and a
        // stored number would otherwise look alike.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        // A NULL column gives a null type without calling the converter.
        _item.setType(_tmpType == null ? null : GroupTypeRoomConverter.toGroupType(_tmpType));
        _item.setColorHex(_cursor.getString(_cursorIndexOfColorHex));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
