/*
 * Declares the product operations an implementation must supply: queries returning one
 * ProductEntity or a list, a count, and writes that take an entity, an id or a directory string.
 */
package app.dao;

import java.util.List;

import app.entity.ProductEntity;

/**
 * Product data access.
 */
public abstract interface ProductDao2 {
  public abstract List<ProductEntity> getAll();

  public abstract int count();

  public abstract ProductEntity getById(final long id);

  public abstract List<ProductEntity> getByCatalogId(final long catalogId);

  public abstract List<ProductEntity> getByIds(final List<Long> ids);

  public abstract List<ProductEntity> searchByName(final String name);

  public abstract void update(final ProductEntity product);

  public abstract long insert(final ProductEntity product);

  public abstract void deleteById(final long productId);

  public abstract void updateImagePaths(final String directory);
}
