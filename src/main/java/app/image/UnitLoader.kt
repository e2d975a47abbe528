/*
 * Passes unit requests straight through to the unit repository.
 */
package app.image

import app.data.UnitRepository

class UnitLoader(private val unitRepository: UnitRepository) {

    fun getUnits() = unitRepository.getUnits()
}
