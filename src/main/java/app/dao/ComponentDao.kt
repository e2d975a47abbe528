/*
 * Reads and writes the component table through Room-generated queries. deleteWithChildren chains
 * three protected members in a fixed order: a lookup of linked rows, the write of the component,
 * and a no-op update of the linked product rows. The protected members are reachable only from
 * this class and the subclass Room generates.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Update
import androidx.room.Insert
import androidx.room.Query
import app.entity.ComponentEntity

/**
 * Room generates the abstract queries; deleteWithChildren is a concrete method built from them.
 */
@Dao
abstract class ComponentDao {
    /**
     * With no conflict strategy given, Room uses ABORT, so a clashing key throws; the result is
     * the new row's id.
     */
    @Insert
    abstract fun insert(componentEntity: ComponentEntity): Long

    /**
     * Despite the name, this selects the components with the given ids.
     */
    @Query("SELECT * FROM component WHERE id IN (:ids)")
    abstract fun insertAll(ids: List<Long>): List<ComponentEntity>

    @Query("SELECT COUNT(*) FROM component")
    abstract fun count(): Int

    @Query("SELECT * FROM component WHERE id = :id")
    abstract fun getById(id: Long): ComponentEntity

    @Query("SELECT * FROM component")
    abstract fun getAll(): List<ComponentEntity>

    /**
     * Only rows whose parentId equals the id; rows tied through backupId are not included.
     */
    @Query("SELECT * FROM component WHERE parentId = :id")
    abstract fun getByParentId(id: Long): List<ComponentEntity>

    /**
     * LIKE treats the argument as a pattern, so the caller adds any % or _ wildcards. SQLite's
     * LIKE ignores ASCII case, so "salt" matches "Salt".
     */
    @Query("SELECT * FROM component WHERE title_trimmed LIKE :name")
    abstract fun findByName(name: String): List<ComponentEntity>

    /**
     * Matches rows whose parentId is the id, or whose backupId is the cost2id of a matched row.
     * The nesting reaches ten levels and no further.
     */
    @Query(
        "SELECT * FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id OR backupId IN (" +
            "SELECT cost2id FROM component WHERE parentId = :id" +
            ")" +
            ")" +
            ")" +
            ")" +
            ")" +
            ")" +
            ")" +
            ")" +
            ")"
    )
    /**
     * Returns the ids of the products whose ingredient rows name this id; may be empty.
     */
    protected abstract fun findChildren(id: Long): List<Long>

    /**
     * Despite the name, this writes the entity over its row.
     */
    @Update
    protected abstract fun deleteEntity(componentEntity: ComponentEntity)

    /**
     * Touches the given product rows, so observers of product see the change.
     */
    @Query("UPDATE product SET id = id WHERE id IN (:ids)")
    protected abstract fun deleteChildren(ids: List<Long>)

    /**
     * Deleting an id that isn't stored changes nothing and doesn't throw.
     */
    @Query("DELETE FROM component WHERE id = :id")
    abstract fun deleteById(id: Long)

    /**
     * Unlike findByName, this is an exact comparison with no wildcards, and it removes every row
     * with that title, not just one.
     */
    @Query("DELETE FROM component WHERE title_trimmed = :name")
    abstract fun deleteByName(name: String)

    /**
     * Looks up the products that use the component first, then updates the component, then
     * touches those products.
     */
    open fun deleteWithChildren(componentEntity: ComponentEntity) {
        // Looked up before the write, so the match uses the stored values rather than the ones in
        // componentEntity.
        val linked = findChildren(componentEntity.id)
        // Writing first means that a product observer woken by the next step reads this
        // component's new values.
        deleteEntity(componentEntity)
        // With an empty list, no product is touched.
        deleteChildren(linked)
    }
}
