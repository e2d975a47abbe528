package app.dao;

import java.util.List;

import app.entity.ProductEntity;

/**
 * Product data access. The lists are raw, so element types are not checked at compile time.
 */
public abstract interface ProductDao2 {
  public abstract List getAll();

  public abstract int count3();

  public abstract ProductEntity getById(final long id);

  public abstract List getByParentId(final long catalogId);

  public abstract List getByIds(final List ids);

  public abstract List searchByName(final String name);

  public abstract void update(final ProductEntity product);

  public abstract long insert(final ProductEntity product);

  public abstract void deleteById(final long productId);

  public abstract void deleteByName(final String name);
}
