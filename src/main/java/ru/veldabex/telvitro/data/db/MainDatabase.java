/*
 * Declares the Room database as an abstract type with six DAO getters. MainDatabase_Impl supplies
 * their bodies, and callers reach every table only through the DAOs these methods return.
 */
package ru.veldabex.telvitro.data.db;

import androidx.room.RoomDatabase;

import app.dao.CalculationDao;
import app.dao.CatalogDao;
import app.dao.ComponentDao;
import app.dao.IngredientDao;
import app.dao.ProductDao2;
import app.dao.UnitDao;

public abstract class MainDatabase extends RoomDatabase {
    public abstract ProductDao2 getProductDao();

    public abstract ComponentDao getComponentDao();

    public abstract UnitDao getUnitDao();

    public abstract IngredientDao getIngredientDao();

    public abstract CatalogDao getCatalogDao();

    public abstract CalculationDao getCalculationDao();
}
