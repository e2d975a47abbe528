/*
 * Reads and writes unit rows, and renames unit text stored in the product and component tables.
 * Single writes and reads follow the product DAO's pattern: one transaction per write, and a
 * cursor copied into UnitEntity objects and closed in a finally block. replaceEntity runs the base
 * class's version inside one transaction. The two protected rename methods each run one UPDATE
 * over product or component, binding the new text before the old. Unit lists come back in
 * ascending position order.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.entity.UnitEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UnitDaoImpl extends UnitDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  // Both rename statements take the replacement unit text first and the old text second.
  private final SharedSQLiteStatement updateProductUnitQuery;

  private final SharedSQLiteStatement updateComponentUnitQuery;

  public UnitDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<UnitEntity>(database) {
      @Override
      protected String createQuery() {
        // As with products, an id of 0 becomes NULL through nullif; for an integer primary key
        // SQLite then assigns the id.
        return "INSERT OR ABORT INTO `unit` (`name`,`position`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, UnitEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindLong(2, entity.getPosition());
        statement.bindLong(3, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UnitEntity>(database) {
      @Override
      protected String createQuery() {
        // id is bound at 3 and 4 from the same getter, so the row keeps its id and only name and
        // position change.
        return "UPDATE OR ABORT `unit` SET `name` = ?,`position` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, UnitEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindLong(2, entity.getPosition());
        statement.bindLong(3, entity.getId());
        statement.bindLong(4, entity.getId());
      }
    };
    this.updateProductUnitQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE product SET unit = ? WHERE unit = ?";
        return query;
      }
    };
    this.updateComponentUnitQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE component SET unit = ? WHERE unit = ?";
        return query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByIds(final List ids) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM unit WHERE id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call rather than shared, because its placeholder count
    // depends on ids.size().
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : (List<Long>) ids) {
      // Unboxing means a null id in the list throws NullPointerException before the transaction
      // starts.
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insert(final UnitEntity unit) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final long _result = insertAdapter.insertAndReturnId(unit);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final UnitEntity unit) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(unit);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replaceEntity(final UnitEntity entity) {
    // Wraps the inherited logic in one transaction. Transactions opened by DAO methods it calls
    // nest inside this one, so an exception thrown before setTransactionSuccessful rolls all of
    // its changes back together.
    database.beginTransaction();
    try {
      super.replaceEntity(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public UnitEntity getById(final long id) {
    final String _sql = "SELECT * FROM unit WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final UnitEntity _result;
      // No unit with this id gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new UnitEntity(_tmpName,_tmpPosition,_tmpId);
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
  public List getAll() {
    // The fixed column order lets the loop read name, position and id at indices 0, 1 and 2.
    final String _sql = "SELECT `unit`.`name` AS `name`, `unit`.`position` AS `position`, `unit`.`id` AS `id` FROM unit ORDER BY position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<UnitEntity> _result = new ArrayList<UnitEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnitEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(0);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(1);
        final long _tmpId;
        _tmpId = _cursor.getLong(2);
        _item = new UnitEntity(_tmpName,_tmpPosition,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM unit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row, so the 0 branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAll(final List units) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per unit in the list. All of them run inside this
      // transaction, so an exception leaves none applied.
      updateAdapter.handleMultiple(units);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  protected void renameComponentUnit(final String prev, final String replacement) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = updateComponentUnitQuery.acquire();
    // replacement fills SET at index 1 and prev fills WHERE at index 2. For example, prev 'kg' and
    // replacement 'kilogram' change every component row whose unit equals 'kg'.
    stmt.bindString(1, replacement);
    stmt.bindString(2, prev);
    try {
      database.beginTransaction();
      try {
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateComponentUnitQuery.release(stmt);
    }
  }

  @Override
  protected void renameProductUnit(final String prev, final String replacement) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = updateProductUnitQuery.acquire();
    // Same binding order as the component rename, applied to the product table's unit column; rows
    // whose unit differs from prev are untouched.
    stmt.bindString(1, replacement);
    stmt.bindString(2, prev);
    try {
      database.beginTransaction();
      try {
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateProductUnitQuery.release(stmt);
    }
  }
}
