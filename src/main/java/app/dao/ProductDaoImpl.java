/*
 * Stores and reads product rows through Room. Each write opens its own transaction. Each read
 * binds its arguments, runs one query and copies every cursor row into a ProductEntity. The
 * constructor builds the insert, delete and update adapters and two shared statements once, and
 * keeps them in final fields bound to the same database. Reads return lists sorted by name, or
 * null or 0 when nothing matches, and close the cursor and release the query in a finally block.
 * updateImagePaths rewrites stored image paths with a single SQL statement, so it changes rows
 * without loading them.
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
import app.entity.ProductEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDaoImpl implements ProductDao2 {
  // Every adapter and shared statement below is built on this same database, so their transactions
  // and compiled statements go through it.
  private final RoomDatabase database;

  // Holds the INSERT used by insert; its SQL and bind order are fixed once in the constructor.
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  // Holds the UPDATE used by update, which matches rows by the entity's id.
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  // Shared statements keep one compiled statement each; acquire hands it out and release makes it
  // reusable, so every acquire needs a matching release.
  private final SharedSQLiteStatement deleteByIdQuery;

  private final SharedSQLiteStatement updateImageQuery;

  public ProductDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ProductEntity>(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL; for an integer primary key SQLite then
        // picks the row id, while any other id is stored as given. OR ABORT makes a constraint
        // clash abort the statement, and the failure surfaces as an exception from the insert.
        return "INSERT OR ABORT INTO `product` (`name`,`quantity`,`unit`,`extraPrice`,`nds`,`description`,`image`,`catalogId`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ProductEntity entity) {
        // Indices must follow the column list in the SQL above: 1 is name through 8 catalogId, and
        // 9 is id, the nullif placeholder.
        statement.bindString(1, entity.getName());
        statement.bindDouble(2, entity.getQuantity());
        statement.bindString(3, entity.getUnit());
        statement.bindDouble(4, entity.getExtraPrice());
        statement.bindDouble(5, entity.getNds());
        statement.bindString(6, entity.getDescription());
        statement.bindString(7, entity.getImage());
        statement.bindLong(8, entity.getCatalogId());
        statement.bindLong(9, entity.getId());
      }
    };
    // Deletes by primary key only; the other fields of the entity play no part.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ProductEntity>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `product` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ProductEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProductEntity>(database) {
      @Override
      protected String createQuery() {
        // id appears twice: placeholder 9 sets the new id and placeholder 10 finds the row.
        // Because bind passes the same value to both, the key of an updated row never changes.
        return "UPDATE OR ABORT `product` SET `name` = ?,`quantity` = ?,`unit` = ?,`extraPrice` = ?,`nds` = ?,`description` = ?,`image` = ?,`catalogId` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ProductEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindDouble(2, entity.getQuantity());
        statement.bindString(3, entity.getUnit());
        statement.bindDouble(4, entity.getExtraPrice());
        statement.bindDouble(5, entity.getNds());
        statement.bindString(6, entity.getDescription());
        statement.bindString(7, entity.getImage());
        statement.bindLong(8, entity.getCatalogId());
        statement.bindLong(9, entity.getId());
        // Same id as index 9; an id that matches no row makes the UPDATE change nothing, which
        // SQLite does not treat as an error.
        statement.bindLong(10, entity.getId());
      }
    };
    this.deleteByIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM product WHERE id = ?";
        return query;
      }
    };
    this.updateImageQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Keeps only the file name of each non-empty image path and prefixes it with the bound directory
        final String query = "UPDATE product SET image = ? || '/' || replace(image, rtrim(image, replace(image, '/', '')), '') where image != ''";
        return query;
      }
    };
  }

  // Returns no type converters, since every column here binds directly as a String, double or
  // long.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final ProductEntity product) {
    // Runs the database's suspending-transaction check before any transaction is opened.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id of the inserted row. setTransactionSuccessful runs only after the
      // insert returns, so an exception skips it and endTransaction rolls the insert back.
      final long _result = insertAdapter.insertAndReturnId(product);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final ProductEntity product) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The number of changed rows is discarded, so a caller can't tell an update of a missing id
      // from a real one.
      updateAdapter.handle(product);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    database.assertNotSuspendingTransaction();
    // The id is bound before the transaction starts. The outer finally releases the statement even
    // when the delete throws, so later calls can acquire it again.
    final SupportSQLiteStatement stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    stmt.bindLong(_argIndex, id);
    try {
      database.beginTransaction();
      try {
        // Deleting an id that does not exist changes no rows and is not an error.
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByIdQuery.release(stmt);
    }
  }

  @Override
  public void updateImagePaths(final String directory) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = updateImageQuery.acquire();
    int _argIndex = 1;
    // directory is the only placeholder and is joined to the file name with a '/' added in SQL, so
    // a directory ending in '/' yields '//' in the stored path.
    stmt.bindString(_argIndex, directory);
    try {
      database.beginTransaction();
      try {
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateImageQuery.release(stmt);
    }
  }

  @Override
  public List getByCatalogId(final long catalogId) {
    // SELECT * returns columns in table order, so the code below looks each column up by name
    // instead of assuming positions.
    final String _sql = "SELECT * FROM product WHERE catalogId = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, catalogId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfExtraPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "extraPrice");
      final int _cursorIndexOfNds = CursorUtil.getColumnIndexOrThrow(_cursor, "nds");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Capacity comes from the row count; an unknown catalog id yields an empty list, not null.
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProductEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpExtraPrice;
        _tmpExtraPrice = _cursor.getDouble(_cursorIndexOfExtraPrice);
        final double _tmpNds;
        _tmpNds = _cursor.getDouble(_cursorIndexOfNds);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Constructor arguments follow the insert column order, with id last.
        _item = new ProductEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpExtraPrice,_tmpNds,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query to RoomSQLiteQuery's pool, so it must not be used after this
      // point; the cursor is closed first.
      _statement.release();
    }
  }

  @Override
  public List getAll() {
    // Columns are listed explicitly in this order, so the loop reads them by fixed indices 0 to 8
    // instead of looking names up. Changing this list means changing those indices too.
    final String _sql = "SELECT `product`.`name` AS `name`, `product`.`quantity` AS `quantity`, `product`.`unit` AS `unit`, `product`.`extraPrice` AS `extraPrice`, `product`.`nds` AS `nds`, `product`.`description` AS `description`, `product`.`image` AS `image`, `product`.`catalogId` AS `catalogId`, `product`.`id` AS `id` FROM product ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProductEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(0);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(1);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(2);
        final double _tmpExtraPrice;
        _tmpExtraPrice = _cursor.getDouble(3);
        final double _tmpNds;
        _tmpNds = _cursor.getDouble(4);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(5);
        final String _tmpImage;
        _tmpImage = _cursor.getString(6);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(7);
        final long _tmpId;
        _tmpId = _cursor.getLong(8);
        _item = new ProductEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpExtraPrice,_tmpNds,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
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
    final String _sql = "SELECT count(*) FROM product";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // count(*) without GROUP BY yields exactly one row; the else branch only covers an empty
      // cursor and returns 0.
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
  public List getByIds(final List ids) {
    // The SQL is built on each call because the IN list needs one '?' per id; for example, three
    // ids give 'IN (?,?,?)'.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM product WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The pooled query is sized to the id count, and the loop below binds the ids in list order
    // from index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : (List<Long>) ids) {
      // Each Long is unboxed here, so a null element throws NullPointerException before the query
      // runs.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfExtraPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "extraPrice");
      final int _cursorIndexOfNds = CursorUtil.getColumnIndexOrThrow(_cursor, "nds");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Rows come back sorted by name, not in the order of the ids, and an id repeated in the
      // input still yields its row once.
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProductEntity _item_1;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpExtraPrice;
        _tmpExtraPrice = _cursor.getDouble(_cursorIndexOfExtraPrice);
        final double _tmpNds;
        _tmpNds = _cursor.getDouble(_cursorIndexOfNds);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1 = new ProductEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpExtraPrice,_tmpNds,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List searchByName(final String searchQuery) {
    // The term is wrapped in '%' and both sides are lowered, so 'Mil' matches 'Skimmed milk'. A
    // '%' or '_' inside the term also acts as a LIKE wildcard, because the query has no ESCAPE
    // clause.
    final String _sql = "SELECT * FROM product WHERE lower(name) LIKE lower('%' || ? || '%') ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, searchQuery);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfExtraPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "extraPrice");
      final int _cursorIndexOfNds = CursorUtil.getColumnIndexOrThrow(_cursor, "nds");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProductEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpExtraPrice;
        _tmpExtraPrice = _cursor.getDouble(_cursorIndexOfExtraPrice);
        final double _tmpNds;
        _tmpNds = _cursor.getDouble(_cursorIndexOfNds);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ProductEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpExtraPrice,_tmpNds,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProductEntity getById(final long id) {
    // id is matched exactly, and the code below reads only the first row it finds.
    final String _sql = "SELECT * FROM product WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfExtraPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "extraPrice");
      final int _cursorIndexOfNds = CursorUtil.getColumnIndexOrThrow(_cursor, "nds");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ProductEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final double _tmpExtraPrice;
        _tmpExtraPrice = _cursor.getDouble(_cursorIndexOfExtraPrice);
        final double _tmpNds;
        _tmpNds = _cursor.getDouble(_cursorIndexOfNds);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpCatalogId;
        _tmpCatalogId = _cursor.getLong(_cursorIndexOfCatalogId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new ProductEntity(_tmpName,_tmpQuantity,_tmpUnit,_tmpExtraPrice,_tmpNds,_tmpDescription,_tmpImage,_tmpCatalogId,_tmpId);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
