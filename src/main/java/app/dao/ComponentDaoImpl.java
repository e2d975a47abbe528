/*
 * Maps rows of the component table to ComponentEntity objects and back for a Room database, and
 * also reads productId values from the ingredient table and touches rows of the product table.
 * Reads bind their arguments into a pooled RoomSQLiteQuery, walk the cursor into entities, and
 * close the cursor and release the query in a finally block. Writes go through adapters built in
 * the constructor, through shared statements reused by acquire and release, or through a statement
 * compiled per call when the number of placeholders depends on the input. deleteWithChildren runs
 * the superclass logic inside one transaction opened here.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.entity.ComponentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

/**
 * Room data access for the `component` table. Each write brackets its work between beginTransaction() and endTransaction(),
 * and reaches setTransactionSuccessful() only after the statement returns without throwing.
 */
public final class ComponentDaoImpl extends ComponentDao {
  /**
   * Shared by every adapter and statement below; every instance method except deleteWithChildren
   * calls assertNotSuspendingTransaction on it before running SQL.
   */
  private final RoomDatabase database;

  /**
   * Used only by insert(), which runs it inside its own transaction.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Used only by deleteEntity(), which runs this UPDATE in place of a delete.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Compiled once and reused by deleteById; each acquire() must be matched by a release().
   */
  private final SharedSQLiteStatement deleteStatement;

  /**
   * Reused by deleteByName, which binds its name argument as the directory prefix of the image
   * rewrite.
   */
  private final SharedSQLiteStatement updateImageStatement;

  public ComponentDaoImpl(RoomDatabase database) {
    this.database = database;
    // Each adapter binds values from the entity's getters in the placeholder order of its own SQL,
    // so adding a column means changing the SQL and the bind positions together.
    this.insertAdapter = new EntityInsertionAdapter<ComponentEntity>(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes NULL in place of a bound id of 0, and any other id is inserted as
        // given.
        return "INSERT OR ABORT INTO `component` (`name`,`quantity`,`unit`,`price`,`description`,`image`,`catalogId`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ComponentEntity value) {
        // Positions 1 to 8 follow the column list of the INSERT, with the id last so that it lands
        // in nullif(?, 0).
        stmt.bindString(1, value.getName());
        stmt.bindDouble(2, value.getQuantity());
        stmt.bindString(3, value.getUnit());
        stmt.bindDouble(4, value.getPrice());
        stmt.bindString(5, value.getDescription());
        stmt.bindString(6, value.getImage());
        stmt.bindLong(7, value.getCatalogId());
        stmt.bindLong(8, value.getId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ComponentEntity>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `component` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ComponentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ComponentEntity>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `component` SET `name` = ?,`quantity` = ?,`unit` = ?,`price` = ?,`description` = ?,`image` = ?,`catalogId` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ComponentEntity value) {
        stmt.bindString(1, value.getName());
        stmt.bindDouble(2, value.getQuantity());
        stmt.bindString(3, value.getUnit());
        stmt.bindDouble(4, value.getPrice());
        stmt.bindString(5, value.getDescription());
        stmt.bindString(6, value.getImage());
        stmt.bindLong(7, value.getCatalogId());
        // The id is bound twice: position 8 sets the id column and position 9 selects the row, so
        // the row is found by its own id and its id does not change; for id 7 this is SET id = 7
        // WHERE id = 7.
        stmt.bindLong(8, value.getId());
        stmt.bindLong(9, value.getId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM component WHERE id = ?";
        return _query;
      }
    };
    this.updateImageStatement = new SharedSQLiteStatement(database) {
      // Moves every stored image to the given directory, keeping its file name
      @Override
      public String createQuery() {
        // The inner replace removes every slash, rtrim then cuts from the end each character found
        // in that slash-free text, which leaves the directory part, and the outer replace removes
        // it. For image 'a/b/c.png' that gives 'abc.png', then 'a/b/', then 'c.png', so directory
        // 'pics' yields 'pics/c.png'. An image without a slash trims to the empty string, and
        // replace with an empty pattern returns the image unchanged, so 'c.png' also becomes
        // 'pics/c.png'. Rows whose image is empty or NULL fail the WHERE test and stay as they
        // are.
        final String _query = "UPDATE component SET image = ? || '/' || replace(image, rtrim(image, replace(image, '/', '')), '') where image != ''";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteById(final long id) {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction opens, and the outer
    // finally releases it even when the transaction throws, so a failure never leaves it checked
    // out.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      database.beginTransaction();
      try {
        // setTransactionSuccessful() follows executeUpdateDelete() inside the inner try, so it is skipped when the delete throws, while endTransaction()
        // runs either way.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public ComponentEntity getById(final long id) {
    final String _sql = "SELECT * FROM component WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    // The false and null passed to DBUtil.query ask for no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so each index is looked up by name, and
      // getColumnIndexOrThrow throws if a column is missing.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ComponentEntity _result;
      // Only the first row is read; when no row has this id the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new ComponentEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpPrice,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before release() on both the return path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM component";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // count(*) returns one row; the 0 fallback covers a cursor that has no first row.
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
  public List getAll() {
    // The explicit aliased column list fixes the cursor order, which is why the indexes below are
    // the constants 0 to 7 rather than lookups; reordering this select list means changing those
    // constants to match.
    final String _sql = "SELECT `component`.`name` AS `name`, `component`.`quantity` AS `quantity`, `component`.`unit` AS `unit`, `component`.`price` AS `price`, `component`.`description` AS `description`, `component`.`image` AS `image`, `component`.`catalogId` AS `catalogId`, `component`.`id` AS `id` FROM component ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = 0;
      final int _cursorIndexOfQuantity = 1;
      final int _cursorIndexOfUnit = 2;
      final int _cursorIndexOfPrice = 3;
      final int _cursorIndexOfDescription = 4;
      final int _cursorIndexOfImage = 5;
      final int _cursorIndexOfCatalogId = 6;
      final int _cursorIndexOfId = 7;
      // Presized with the cursor's row count; the loop adds one entity per row in name order, and
      // an empty table yields an empty list, never null.
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComponentEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ComponentEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpPrice,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List getByParentId(final long catalogId) {
    // Returns the components whose catalogId equals the argument, sorted by name; a catalogId with
    // no rows gives an empty list.
    final String _sql = "SELECT * FROM component WHERE catalogId = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, catalogId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComponentEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ComponentEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpPrice,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List findByName(final String name) {
    // The argument is wrapped in % on both sides and both sides are lowercased, so 'ab' matches a
    // name such as 'Cable'. An empty string matches every row whose name is not NULL, and any % or
    // _ inside the argument acts as a wildcard.
    final String _sql = "SELECT * FROM component WHERE lower(name) LIKE lower('%' || ? || '%') ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, name);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComponentEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ComponentEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpPrice,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List insertAll(final List ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The method only reads: it selects the components whose id is in the list, with one
    // placeholder per element, so ids [4, 9] give IN (?,?) bound to 4 and then 9.
    _stringBuilder.append("SELECT * FROM component WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each element is unboxed for bindLong, so a null element throws NullPointerException. Rows
    // come back ordered by name rather than by list order, and an id repeated in the list still
    // yields one row.
    for (Long _id : (List<Long>) ids) {
      _statement.bindLong(_argIndex, _id);
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComponentEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ComponentEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpPrice,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  protected List findChildren(final long parentId) {
    // Reads productId from the ingredient rows whose ingredientId equals parentId, whatever their
    // ingredientType, so a product listed under two types appears twice; each value is boxed into
    // the list, which is empty when nothing matches.
    final String _sql = "SELECT productId FROM ingredient WHERE ingredientId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The insert uses OR ABORT, so a constraint violation throws before setTransactionSuccessful() and nothing is returned.
   */
  @Override
  public long insert(final ComponentEntity component) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The value returned is the rowid SQLite reports for the inserted row.
      long _result = insertAdapter.insertAndReturnId(component);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  protected void deleteChildren(final List ids) {
    database.assertNotSuspendingTransaction();
    // Touches the given product rows without changing them
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE product SET id = id WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL is compiled per call because its placeholder count follows the list size; for ids
    // [3, 5] it ends IN (?,?). Binding happens before the transaction begins.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : (List<Long>) ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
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
  protected void deleteEntity(final ComponentEntity item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the update adapter, which rewrites every column of the row that has the item's id; no
      // row is removed, and an OR ABORT conflict throws before setTransactionSuccessful(), so
      // endTransaction() rolls it back.
      updateAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * No assertNotSuspendingTransaction call precedes beginTransaction here. The superclass work runs
   * inside the transaction, and setTransactionSuccessful is reached only if it returns without
   * throwing.
   */
  @Override
  public void deleteWithChildren(final ComponentEntity item) {
    database.beginTransaction();
    try {
      super.deleteWithChildren(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByName(final String name) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateImageStatement.acquire();
    int _argIndex = 1;
    // name is bound as the directory prefix of the image rewrite, so 'pics' turns each non-empty
    // image 'x/y.png' into 'pics/y.png'; no row is deleted.
    _stmt.bindString(_argIndex, name);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateImageStatement.release(_stmt);
    }
  }
}
