/*
 * Implements CalculationDao with Room against the calculation_for_product table. The constructor
 * builds three prepared adapters for insert, update and delete, and each write runs inside its own
 * transaction. findByProductId runs a plain query and maps each cursor row to a CalculationEntity.
 * Every DAO method first asserts that it is not inside a suspending transaction.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.entity.CalculationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CalculationDaoImpl implements CalculationDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter insertAdapter;
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public CalculationDaoImpl(final RoomDatabase database) {
    this.database = database;
    insertAdapter = new EntityInsertionAdapter<CalculationEntity>(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores NULL when the bound id is 0 and the id itself otherwise, e.g. 0
        // becomes NULL and 7 stays 7. INSERT OR ABORT aborts the statement on a constraint
        // conflict.
        return "INSERT OR ABORT INTO `calculation_for_product` (`productId`,`quantity`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalculationEntity entity) {
        // The binding order must match the column list: 1 productId, 2 quantity, 3 id.
        statement.bindLong(1, entity.getProductId());
        statement.bindDouble(2, entity.getQuantity());
        statement.bindLong(3, entity.getId());
      }
    };
    deleteAdapter = new EntityDeletionOrUpdateAdapter<CalculationEntity>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `calculation_for_product` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalculationEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    updateAdapter = new EntityDeletionOrUpdateAdapter<CalculationEntity>(database) {
      @Override
      protected String createQuery() {
        // The SET writes back the same id that the WHERE selects, so the row's key never changes.
        // OR ABORT aborts the statement on a constraint conflict.
        return "UPDATE OR ABORT `calculation_for_product` SET `productId` = ?,`quantity` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalculationEntity entity) {
        statement.bindLong(1, entity.getProductId());
        statement.bindDouble(2, entity.getQuantity());
        statement.bindLong(3, entity.getId());
        // Parameter 4 feeds the WHERE clause; an id with no matching row updates nothing.
        statement.bindLong(4, entity.getId());
      }
    };
  }

  // Returns an empty list because this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<CalculationEntity> findByProductId(final long productId) {
    // This is a plain equality on productId with no ORDER BY, so rows come back in whatever order
    // SQLite yields.
    final String sql = "SELECT * FROM calculation_for_product WHERE productId = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int argIndex = 1;
    statement.bindLong(argIndex, productId);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final int cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
      final int cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(cursor, "quantity");
      final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      // The list is sized to the row count up front; no matching rows gives an empty list, never
      // null.
      final List<CalculationEntity> result = new ArrayList<CalculationEntity>(cursor.getCount());
      while(cursor.moveToNext()) {
        final CalculationEntity item;
        final long productId1;
        productId1 = cursor.getLong(cursorIndexOfProductId);
        final double quantity;
        quantity = cursor.getDouble(cursorIndexOfQuantity);
        final long id;
        id = cursor.getLong(cursorIndexOfId);
        item = new CalculationEntity(productId1,quantity,id);
        result.add(item);
      }
      return result;
    } finally {
      // Closing the cursor and releasing the pooled query sit in finally, so a failed column
      // lookup still frees both.
      cursor.close();
      statement.release();
    }
  }

  @Override
  public void update(final CalculationEntity e) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped while endTransaction in finally still runs.
      updateAdapter.handle(e);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final CalculationEntity e) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // An id that matches no row changes nothing and raises no error.
      deleteAdapter.handle(e);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertAndGetId(final CalculationEntity e) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The id is returned only after setTransactionSuccessful. A failure before that propagates, and endTransaction still runs.
      long _result = insertAdapter.insertAndReturnId(e);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
