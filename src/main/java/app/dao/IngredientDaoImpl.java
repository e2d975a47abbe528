/*
 * Stores and reads IngredientEntity rows of the ingredient table, where a row is identified by
 * productId, ingredientId and ingredientType together: the delete and update adapters and
 * findByKey all match on those three columns. One IngredientTypeConverter turns the IngredientType
 * into its stored string in each adapter and turns it back when rows are read, while
 * deleteByTypeName and findByKey take the type already as a string. Each write runs in its own
 * transaction and is marked successful only after the statement returns, and setType wraps the
 * superclass logic in one transaction. Reads close the cursor and release the pooled query in a
 * finally block.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.entity.IngredientEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.converter.IngredientTypeConverter;

import ru.veldabex.telvitro.data.db.entity.IngredientType;

public final class IngredientDaoImpl extends IngredientDao {
  private final RoomDatabase database;

  /**
   * Used only by insertAndGetId.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Used only by delete(IngredientEntity).
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Used only by update(IngredientEntity).
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Compiled once and reused through acquire() and release() by deleteByTypeName.
   */
  private final SharedSQLiteStatement deleteByIngredientStatement;

  private final SharedSQLiteStatement deleteByProductStatement;

  /**
   * One converter instance serves all three adapters and both readers of ingredientType, so stored
   * strings and read values always go through the same mapping.
   */
  private final IngredientTypeConverter converter = new IngredientTypeConverter();

  public IngredientDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<IngredientEntity>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ingredient` (`productId`,`ingredientId`,`ingredientType`,`quantity`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IngredientEntity value) {
        stmt.bindLong(1, value.getProductId());
        stmt.bindLong(2, value.getIngredientId());
        // The type is written as whatever toDbValue produces, and reads use fromDbValue on the
        // same column to rebuild it.
        stmt.bindString(3, converter.toDbValue(value.getIngredientType()));
        stmt.bindDouble(4, value.getQuantity());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<IngredientEntity>(database) {
      @Override
      protected String createQuery() {
        // Matches the three key columns; quantity is not part of the match, so the delete finds
        // the row whatever quantity the entity carries.
        return "DELETE FROM `ingredient` WHERE `productId` = ? AND `ingredientId` = ? AND `ingredientType` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IngredientEntity value) {
        stmt.bindLong(1, value.getProductId());
        stmt.bindLong(2, value.getIngredientId());
        stmt.bindString(3, converter.toDbValue(value.getIngredientType()));
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<IngredientEntity>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `ingredient` SET `productId` = ?,`ingredientId` = ?,`ingredientType` = ?,`quantity` = ? WHERE `productId` = ? AND `ingredientId` = ? AND `ingredientType` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IngredientEntity value) {
        stmt.bindLong(1, value.getProductId());
        stmt.bindLong(2, value.getIngredientId());
        stmt.bindString(3, converter.toDbValue(value.getIngredientType()));
        stmt.bindDouble(4, value.getQuantity());
        stmt.bindLong(5, value.getProductId());
        stmt.bindLong(6, value.getIngredientId());
        // Positions 5 to 7 repeat positions 1 to 3 as the WHERE key, so the key columns are
        // written back with their own values and only quantity changes; an entity whose key
        // matches no row updates nothing.
        stmt.bindString(7, converter.toDbValue(value.getIngredientType()));
      }
    };
    this.deleteByIngredientStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ingredient WHERE ingredientId = ? AND ingredientType = ?";
        return _query;
      }
    };
    this.deleteByProductStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ingredient WHERE productId = ?";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected void deleteByTypeName(final long ingredientId, final String typeName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIngredientStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ingredientId);
    // typeName is bound as given, without the converter, so callers must pass the type in its
    // stored string form.
    _argIndex = 2;
    _stmt.bindString(_argIndex, typeName);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByIngredientStatement.release(_stmt);
    }
  }

  /**
   * No assertNotSuspendingTransaction() call precedes beginTransaction() here. The superclass work runs between beginTransaction() and endTransaction(), and setTransactionSuccessful() is
   * reached only if it returns normally.
   */
  @Override
  public void setType(final long ingredientId, final IngredientType type) {
    database.beginTransaction();
    try {
      super.setType(ingredientId, type);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final IngredientEntity ingredient) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Removes the rows that match the entity's three key values; finding none does not throw.
      deleteAdapter.handle(ingredient);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  protected void deleteByProductId(final long productId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByProductStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, productId);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByProductStatement.release(_stmt);
    }
  }

  @Override
  protected IngredientEntity findByKey(final long productId, final long ingredientId,
      final String ingredientType) {
    final String _sql = "SELECT * FROM ingredient WHERE productId = ? AND ingredientId = ? AND ingredientType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, ingredientId);
    // As in deleteByTypeName, the type is bound as a raw string and must already be in the stored
    // form.
    _argIndex = 3;
    _statement.bindString(_argIndex, ingredientType);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfIngredientId = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredientId");
      final int _cursorIndexOfIngredientType = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredientType");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final IngredientEntity _result;
      // Only the first matching row is read; with no match the result is null.
      if(_cursor.moveToFirst()) {
        final long _tmpProductId;
        _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
        final long _tmpIngredientId;
        _tmpIngredientId = _cursor.getLong(_cursorIndexOfIngredientId);
        final IngredientType _tmpIngredientType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIngredientType);
        // The stored string is turned back into an IngredientType by the same converter used for
        // writes.
        _tmpIngredientType = converter.fromDbValue(_tmp);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _result = new IngredientEntity(_tmpProductId,_tmpIngredientId,_tmpIngredientType,_tmpQuantity);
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
  public List getByProductId(final long productId) {
    // No ORDER BY is given, so the list follows the order SQLite returns rows in; a product with
    // no ingredients gives an empty list.
    final String _sql = "SELECT * FROM ingredient WHERE productId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfIngredientId = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredientId");
      final int _cursorIndexOfIngredientType = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredientType");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IngredientEntity _item;
        final long _tmpProductId;
        _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
        final long _tmpIngredientId;
        _tmpIngredientId = _cursor.getLong(_cursorIndexOfIngredientId);
        final IngredientType _tmpIngredientType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIngredientType);
        _tmpIngredientType = converter.fromDbValue(_tmp);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _item = new IngredientEntity(_tmpProductId,_tmpIngredientId,_tmpIngredientType,_tmpQuantity);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * OR REPLACE removes a row with the same key before the insert, so the returned id is that of the new row.
   */
  @Override
  public long insertAndGetId(final IngredientEntity ingredient) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(ingredient);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final IngredientEntity ingredient) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A constraint violation under OR ABORT throws before setTransactionSuccessful(), so
      // endTransaction() rolls the update back.
      updateAdapter.handle(ingredient);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
