/*
 * One getter per DAO. Unit access goes through DatabaseManager.getUnitDao instead, as
 * UnitRepository shows, and products come through ProductDao2.
 */
package app.data;

import app.dao.CalculationDao;
import app.dao.CatalogDao;
import app.dao.ComponentDao;
import app.dao.IngredientDao;
import app.dao.ProductDao2;

/**
 * The DAOs the repositories read and write: calculations, catalogs, components, ingredients,
 * products.
 */
public interface DatabaseRepository {
    CalculationDao getCalculationDao();

    CatalogDao getCatalogDao();

    ComponentDao getComponentDao();

    IngredientDao getIngredientDao();

    ProductDao2 getProductDao();
}
