package app.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import app.entity.ComponentEntity

/**
 * Room generates the abstract queries; deleteWithChildren is a concrete method built from them.
 */
@Dao
abstract class ProductDao {
    @Insert
    abstract fun insert(componentEntity: ComponentEntity): Long

    @Insert
    abstract fun insertAll(componentEntities: List<ComponentEntity>): List<Long>

    @Query("SELECT COUNT(*) FROM component")
    abstract fun count(): Int

    @Query("SELECT * FROM component WHERE id = :id")
    abstract fun getById(id: Long): ComponentEntity?

    @Query("SELECT * FROM component")
    abstract fun getAll(): List<ComponentEntity>

    @Query("SELECT * FROM component WHERE parentId = :id")
    abstract fun getByParentId(id: Long): List<ComponentEntity>?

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
            ")" +
            ")" +
            ")"
    )
    /**
     * May return an empty list.
     */
    protected abstract fun findChildren(id: Long): List<ComponentEntity>

    @Delete
    protected abstract fun deleteEntity(componentEntity: ComponentEntity)

    @Delete
    protected abstract fun deleteChildren(componentEntities: List<ComponentEntity>)

    @Query("DELETE FROM component WHERE id = :id")
    abstract fun deleteById(id: Long)

    @Query("DELETE FROM component WHERE title_trimmed = :name")
    abstract fun deleteByName(name: String)

    /**
     * Looks up linked rows by the entity's id first, then deletes the entity, then deletes those
     * rows.
     */
    open fun deleteWithChildren(componentEntity: ComponentEntity) {
        val linked = findChildren(componentEntity.id)
        deleteEntity(componentEntity)
        // With an empty list, nothing more is deleted.
        deleteChildren(linked)
    }
}
