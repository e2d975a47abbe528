/*
 * Pairs a unit's id and name with a mutable display position.
 */
package app.telvitro.model

data class UnitModel(
    val id: Long,
    val name: String,
    var position: Int
)
