/*
 * Reads calculation rows by product id, and updates, deletes or inserts them, with insert
 * returning the new row id.
 */
package app.dao;

import app.entity.CalculationEntity;

import java.util.List;

public interface CalculationDao {
    List<CalculationEntity>    findByProductId(long productId);

    void update(CalculationEntity e);

    void delete(CalculationEntity e);

    long insertAndGetId(CalculationEntity e);
}
