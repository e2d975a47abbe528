package app.data;

import app.dao.CalculationDao;
import app.dao.CatalogDao;
import app.dao.IngredientDao;
import app.dao.ProductDao;
import app.dao.ProductDao2;

/**
 * The DAOs in the order the repositories number them: calculations, catalogs, components,
 * ingredients, products.
 */
public interface DatabaseRepository {
    CalculationDao getFirstDao();

    CatalogDao getSecondDao();

    ProductDao getThirdDao();

    IngredientDao getFourthDao();

    ProductDao2 getFifthDao();
}
