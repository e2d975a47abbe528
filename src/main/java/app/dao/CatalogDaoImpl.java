/*
 * Implements CatalogDao with Room for the catalog table. Entity writes go through insertion and
 * update adapters built in the constructor, while delete by id and the image path rewrite use
 * reusable shared statements. Each write opens its own transaction and commits only if the
 * statement completes. Reads bind arguments to a pooled query, map each cursor row to a
 * CatalogEntity using CatalogTypeConverter for the type column, and close the cursor and release
 * the query in finally. Every DAO method first asserts that it is not inside a suspending
 * transaction.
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

import android.database.Cursor;

import app.converter.CatalogTypeConverter;
import app.entity.CatalogEntity;
import app.entity.CatalogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDaoImpl implements CatalogDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter insertAdapter;
  private final EntityDeletionOrUpdateAdapter deleteAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;
  
  // Reused delete statement for deleteById; each use takes it with acquire and hands it back with
  // release.
  private final SharedSQLiteStatement deleteByIdQuery;
  
  // Reused update statement for fixImagePaths, acquired and released the same way.
  private final SharedSQLiteStatement updateImageQuery;
  
  // One converter instance maps CatalogType to and from the text stored in the type column, for
  // both writes and reads.
  private final CatalogTypeConverter converter = new CatalogTypeConverter();

  public CatalogDaoImpl(final RoomDatabase database) {
    this.database = database;
    insertAdapter = new EntityInsertionAdapter<CatalogEntity>(database) {
      @Override
      protected String createQuery() {
        // nullif stores NULL when the bound id is 0, while other ids such as 12 are kept. Columns
        // bind in the order name, parentId, type, description, image, id.
        return "INSERT OR ABORT INTO `catalog` (`name`,`parentId`,`type`,`description`,`image`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CatalogEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindLong(2, entity.getParentId());
        statement.bindString(3, converter.toDbValue(entity.getType()));
        statement.bindString(4, entity.getDescription());
        statement.bindString(5, entity.getImage());
        statement.bindLong(6, entity.getId());
      }
    };
    deleteAdapter = new EntityDeletionOrUpdateAdapter<CatalogEntity>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `catalog` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CatalogEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    updateAdapter = new EntityDeletionOrUpdateAdapter<CatalogEntity>(database) {
      @Override
      protected String createQuery() {
        // The SET rewrites id with the same value that selects the row, so the key never changes;
        // if no row has that id, nothing is updated.
        return "UPDATE OR ABORT `catalog` SET `name` = ?,`parentId` = ?,`type` = ?,`description` = ?,`image` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CatalogEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindLong(2, entity.getParentId());
        statement.bindString(3, converter.toDbValue(entity.getType()));
        statement.bindString(4, entity.getDescription());
        statement.bindString(5, entity.getImage());
        statement.bindLong(6, entity.getId());
        // The seventh parameter is the WHERE id; the sixth only writes that same value back.
        statement.bindLong(7, entity.getId());
      }
    };
    this.deleteByIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM catalog WHERE id = ?";
        return query;
      }
    };
    this.updateImageQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Keeps only the file name after the last slash and prefixes it with the bound base path.
        // replace removes the slashes, and rtrim strips those remaining characters from the right,
        // leaving the directory part that replace then deletes. Example: base "/new", image
        // "/old/a/pic.png" gives "oldapic.png", then "/old/a/", then "pic.png", then
        // "/new/pic.png". With no slash, as in "pic.png", rtrim leaves '', replace with an empty
        // pattern returns the image unchanged, and the result is "/new/pic.png". Rows whose image
        // is '' or NULL fail the WHERE and are untouched.
        final String query = "UPDATE catalog SET image = ? || '/' || replace(image, rtrim(image, replace(image, '/', '')), '') where image != ''";
        return query;
      }
    };
  }

  // Only PRODUCT and COMPONENT map to their names; any other constant throws
  // IllegalArgumentException, and a null value throws NullPointerException at the switch.
  private String typeToString(CatalogType value) {
    switch (value) {
      case PRODUCT: return "PRODUCT";
      case COMPONENT: return "COMPONENT";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteById(final long id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction opens. The outer finally calls release on the shared
    // statement even when the write throws.
    stmt.bindLong(_argIndex, id);
    try {
      database.beginTransaction();
      try {
        // The affected row count is ignored; an id with no row deletes nothing.
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        // endTransaction commits only when setTransactionSuccessful ran and rolls back otherwise,
        // e.g. when executeUpdateDelete throws.
        database.endTransaction();
      }
    } finally {
      deleteByIdQuery.release(stmt);
    }
  }

  @Override
  public void fixImagePaths(final String basePath) {
    database.assertNotSuspendingTransaction();
    // The same shared statement serves every call. The outer finally calls release on it whatever
    // happens inside.
    final SupportSQLiteStatement stmt = updateImageQuery.acquire();
    int _argIndex = 1;
    // Binds the new directory prefix; all nonempty images are rewritten in this one statement, all
    // or nothing within the transaction.
    stmt.bindString(_argIndex, basePath);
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
  public long insertAndGetId(final CatalogEntity obj) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the new row; the commit happens only in
      // endTransaction after success is marked.
      final long _result = insertAdapter.insertAndReturnId(obj);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final CatalogEntity obj) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The update matches on the entity's id; when no row has that id, nothing changes and no
      // error is raised.
      updateAdapter.handle(obj);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<CatalogEntity> findByTypeAndName(final CatalogType type, final String name) {
    // Case-insensitive substring search: both sides go through lower() and the name is wrapped in
    // % wildcards, so "bolt" matches "Steel Bolt". A % or _ inside the name also acts as a LIKE
    // wildcard. With a null name the pattern is NULL, so no row matches.
    final String sql = "SELECT * FROM CATALOG WHERE type = ? AND lower(name) LIKE lower('%' || ? || '%') ORDER BY name ASC";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
    int argIndex = 1;
    // typeToString gives the constant's name, so rows match only if CatalogTypeConverter stored
    // that same text; a null type throws before any query runs.
    statement.bindString(argIndex, typeToString(type));
    argIndex = 2;
    if (name == null) {
      statement.bindNull(argIndex);
    } else {
      statement.bindString(argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      // Columns are found by name because SELECT * fixes no order; a missing column makes
      // getColumnIndexOrThrow throw.
      final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      final int cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "parentId");
      final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      final int cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
      final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      // Sized to the row count; no match gives an empty list, never null.
      final List<CatalogEntity> result = new ArrayList<CatalogEntity>(cursor.getCount());
      while(cursor.moveToNext()) {
        final CatalogEntity item;
        final String name_1;
        name_1 = cursor.getString(cursorIndexOfName);
        final long parentId;
        parentId = cursor.getLong(cursorIndexOfParentId);
        final CatalogType type_1;
        final String _tmp;
        _tmp = cursor.getString(cursorIndexOfType);
        type_1 = converter.fromDbValue(_tmp);
        final String description;
        description = cursor.getString(cursorIndexOfDescription);
        final String image;
        image = cursor.getString(cursorIndexOfImage);
        final long id;
        id = cursor.getLong(cursorIndexOfId);
        item = new CatalogEntity(name_1,parentId,type_1,description,image,id);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public CatalogEntity findById(final long id) {
    final String sql = "SELECT * FROM catalog WHERE id = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int argIndex = 1;
    statement.bindLong(argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      final int cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "parentId");
      final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      final int cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
      final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final CatalogEntity _result;
      // Only the first row is read, and no match returns null, so callers must check for it.
      if(cursor.moveToFirst()) {
        final String name_1;
        name_1 = cursor.getString(cursorIndexOfName);
        final long parentId;
        parentId = cursor.getLong(cursorIndexOfParentId);
        final CatalogType type;
        final String _tmp;
        _tmp = cursor.getString(cursorIndexOfType);
        type = converter.fromDbValue(_tmp);
        final String description;
        description = cursor.getString(cursorIndexOfDescription);
        final String image;
        image = cursor.getString(cursorIndexOfImage);
        final long id_1;
        id_1 = cursor.getLong(cursorIndexOfId);
        _result = new CatalogEntity(name_1,parentId,type,description,image,id_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public boolean existsById(final long id) {
    // count(id) = 1 gives 1 only when exactly one row has the id and 0 otherwise, e.g. no row
    // gives count 0 and then 0. An aggregate without GROUP BY always yields one row, so the else
    // branch is only a fallback.
    final String sql = "SELECT count(id) = 1 FROM catalog WHERE id = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int argIndex = 1;
    statement.bindLong(argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final boolean _result;
      if(cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 holds that comparison, 1 or 0.
        _tmp = cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public List<CatalogEntity> findByIds(final List<Long> ids) {
    // Builds "id in (?,?,...)" with one placeholder per element, e.g. ids [4, 9] give "in (?,?)"
    // with 4 bound first and 9 second. An empty list gives "in ()", which SQLite accepts and which
    // matches nothing. Duplicate ids still return each row once. A null element throws
    // NullPointerException when unboxed in the loop.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM catalog WHERE id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder,_inputSize);
    _stringBuilder.append(") ORDER BY name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Rows come back ordered by name, not in the order of the ids passed in.
      final List<CatalogEntity> _result = new ArrayList<CatalogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CatalogEntity _item_1;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final CatalogType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = converter.fromDbValue(_tmp);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1 = new CatalogEntity(_tmpName,_tmpParentId,_tmpType,_tmpDescription,_tmpImage,_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CatalogEntity> findAll() {
    // The columns are listed explicitly with aliases, so the loop reads them at fixed positions 0
    // to 5 instead of looking up indexes; reordering the SELECT list means changing those
    // positions.
    final String sql = "SELECT `catalog`.`name` AS `name`, `catalog`.`parentId` AS `parentId`, `catalog`.`type` AS `type`, `catalog`.`description` AS `description`, `catalog`.`image` AS `image`, `catalog`.`id` AS `id` FROM catalog ORDER BY name ASC";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final List<CatalogEntity> result = new ArrayList<CatalogEntity>(cursor.getCount());
      while(cursor.moveToNext()) {
        final CatalogEntity item;
        final String name;
        name = cursor.getString(0);
        final long parentId;
        parentId = cursor.getLong(1);
        final CatalogType type;
        final String _tmp;
        _tmp = cursor.getString(2);
        type = converter.fromDbValue(_tmp);
        final String description;
        description = cursor.getString(3);
        final String image;
        image = cursor.getString(4);
        final long id;
        id = cursor.getLong(5);
        item = new CatalogEntity(name,parentId,type,description,image,id);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public List<CatalogEntity> findByParentIdAndType(final long parentId, final CatalogType type) {
    // Needs an exact match on both parentId and type, sorted by name.
    final String sql = "SELECT * FROM catalog WHERE parentId = ? AND type = ? ORDER BY name ASC";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
    int argIndex = 1;
    statement.bindLong(argIndex, parentId);
    argIndex = 2;
    // The same conversion as in findByTypeAndName; a null type throws here before the query runs.
    statement.bindString(argIndex, typeToString(type));
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      final int cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "parentId");
      final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      final int cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
      final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final List<CatalogEntity> result = new ArrayList<CatalogEntity>(cursor.getCount());
      while(cursor.moveToNext()) {
        final CatalogEntity item;
        final String name;
        name = cursor.getString(cursorIndexOfName);
        final long parentId_1;
        parentId_1 = cursor.getLong(cursorIndexOfParentId);
        final CatalogType type_1;
        final String _tmp;
        _tmp = cursor.getString(cursorIndexOfType);
        type_1 = converter.fromDbValue(_tmp);
        final String description;
        description = cursor.getString(cursorIndexOfDescription);
        final String image;
        image = cursor.getString(cursorIndexOfImage);
        final long id;
        id = cursor.getLong(cursorIndexOfId);
        item = new CatalogEntity(name,parentId_1,type_1,description,image,id);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }
}
