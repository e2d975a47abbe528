/*
 * Data access for catalog entries: searches by type with a name or a parent, lookups by one id or
 * an id list, an existence check, delete, an image path rewrite, insert returning the id, and
 * update.
 */
package app.dao;

import app.entity.CatalogEntity;
import app.entity.CatalogType;

import java.util.List;

public interface CatalogDao {
    List<CatalogEntity>    findByTypeAndName(CatalogType type, String name);

    CatalogEntity              findById(long id);

    boolean existsById(long id);

    List<CatalogEntity>    findByIds(List<Long> ids);

    List<CatalogEntity>    findAll();

    List<CatalogEntity>    findByParentIdAndType(long parentId, CatalogType type);

    void deleteById(long id);

    void fixImagePaths(String basePath);

    long insertAndGetId(CatalogEntity obj);

    void update(CatalogEntity obj);
}
