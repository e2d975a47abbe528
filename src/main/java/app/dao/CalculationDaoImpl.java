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
      protected String e() {
        // nullif(?, 0) stores NULL when id is 0, so the database assigns the id. Any other id is
        // inserted as given and aborts on conflict.
        return "INSERT OR ABORT INTO `calculation_for_product` (`productId`,`quantity`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void i(SupportSQLiteStatement statement, CalculationEntity entity) {
        // Positions 1 to 3 follow the column list (productId, quantity, id). Change the SQL and
        // these bindings together.
        statement.d0(1, entity.b());
        statement.U(2, entity.c());
        statement.d0(3, entity.a());
      }
    };
    deleteAdapter = new EntityDeletionOrUpdateAdapter<CalculationEntity>(database) {
      @Override
      protected String e() {
        return "DELETE FROM `calculation_for_product` WHERE `id` = ?";
      }

      @Override
      protected void i(SupportSQLiteStatement statement, CalculationEntity entity) {
        statement.d0(1, entity.a());
      }
    };
    updateAdapter = new EntityDeletionOrUpdateAdapter<CalculationEntity>(database) {
      @Override
      protected String e() {
        // id appears both in SET and in WHERE, so the update needs four parameters.
        return "UPDATE OR ABORT `calculation_for_product` SET `productId` = ?,`quantity` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(SupportSQLiteStatement statement, CalculationEntity entity) {
        statement.d0(1, entity.b());
        statement.U(2, entity.c());
        statement.d0(3, entity.a());
        // id is bound twice: position 3 for SET and position 4 for WHERE. An id with no row
        // changes nothing.
        statement.d0(4, entity.a());
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<CalculationEntity> findByProductId(final long productId) {
    final String sql = "SELECT * FROM calculation_for_product WHERE productId = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.c(sql, 1);
    int argIndex = 1;
    statement.d0(argIndex, productId);
    database.d();
    final Cursor cursor = DBUtil.b(database, statement, false, null);
    try {
      final int cursorIndexOfProductId = CursorUtil.e(cursor, "productId");
      final int cursorIndexOfQuantity = CursorUtil.e(cursor, "quantity");
      final int cursorIndexOfId = CursorUtil.e(cursor, "id");
      // No matching rows yields an empty list, never null.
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
      // The cursor is closed even when reading a row throws.
      cursor.close();
      statement.g();
    }
  }

  @Override
  public void update(final CalculationEntity e) {
    database.d();
    database.e();
    try {
      // If the adapter throws, F is skipped while j in finally still runs.
      updateAdapter.j(e);
      database.F();
    } finally {
      database.j();
    }
  }

  @Override
  public void delete(final CalculationEntity e) {
    database.d();
    database.e();
    try {
      deleteAdapter.j(e);
      database.F();
    } finally {
      database.j();
    }
  }

  @Override
  public long insertAndGetId(final CalculationEntity e) {
    database.d();
    database.e();
    try {
      // The id is returned only after F. A failure before that propagates, and j still runs.
      long _result = insertAdapter.k(e);
      database.F();
      return _result;
    } finally {
      database.j();
    }
  }
}
