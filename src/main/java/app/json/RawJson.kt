/*
 * DivStorage reads these records by sets of the ids that getId returns.
 */
package app.json

/** A JSON record kept under its id. */
interface RawJson {
    fun getId(): String
}
