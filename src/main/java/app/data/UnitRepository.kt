/*
 * Converts between UnitModel and UnitEntity around UnitDao. saveOrder numbers a list [kg, g, ml]
 * as 0, 1 and 2, whatever was stored before.
 */
package app.data

import app.mapper.toUnitEntity
import app.mapper.toUnitModel
import app.telvitro.model.UnitModel

/**
 * The unit list, in its saved order. Renaming a unit renames it in products and components too.
 */
class UnitRepository(private val databaseRepository: DatabaseManager) {
    /**
     * A getter, so DatabaseManager is asked for the DAO on every use.
     */
    private val unitDao get() = databaseRepository.getUnitDao()

    fun getUnits(): List<UnitModel> = unitDao.getAll().map { it.toUnitModel() }

    fun getUnitCount() = unitDao.count()

    /**
     * The new unit goes to the end of the list.
     */
    fun addUnit(name: String): Long = unitDao.insert(UnitModel(0, name, unitDao.count()).toUnitEntity())

    fun renameUnit(unit: UnitModel) = unitDao.replaceEntity(unit.toUnitEntity())

    /**
     * Saves each unit's position as its index in the list.
     */
    fun saveOrder(units: List<UnitModel>) =
        unitDao.updateAll(units.mapIndexed { index, unit -> unit.copy(position = index).toUnitEntity() })

    /**
     * Remaining positions keep their values, so gaps stay until saveOrder runs.
     */
    fun deleteUnits(ids: List<Long>) = unitDao.deleteByIds(ids)
}
