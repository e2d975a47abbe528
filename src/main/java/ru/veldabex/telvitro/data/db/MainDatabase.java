package ru.veldabex.telvitro.data.db;

import androidx.room.RoomDatabase;

import app.dao.CalculationDao;
import app.dao.CatalogDao;
import app.dao.IngredientDao;
import app.dao.ProductDao;
import app.dao.ProductDao2;
import app.dao.SubscriptionDao;

/**
 * Room database exposing six DAO accessors; the concrete subclass builds each DAO on first use and
 * caches it.
 */
public abstract class MainDatabase extends RoomDatabase {
    public abstract SubscriptionDao getProductDao();

    public abstract IngredientDao getComponentDao();

    public abstract ProductDao getUnitDao();

    public abstract ProductDao2 getIngredientDao();

    public abstract CatalogDao getCatalogDao();

    public abstract CalculationDao getCalculationDao();
}
