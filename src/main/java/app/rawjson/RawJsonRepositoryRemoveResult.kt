/*
 * Holds the ids removed by a predicate delete together with any wrapped storage errors, with
 * hand-written value equality over both fields.
 */
package app.rawjson

class RawJsonRepositoryRemoveResult(val ids: Set<String>, val errors: List<RawJsonStorageException>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RawJsonRepositoryRemoveResult) return false

        if (ids != other.ids) return false
        if (errors != other.errors) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ids.hashCode()
        // Mixes both field hashes with the multiplier 31, consistent with equals.
        result = 31 * result + errors.hashCode()
        return result
    }

    override fun toString(): String {
        return "RawJsonRepositoryRemoveResult(ids=$ids, errors=$errors)"
    }
}
