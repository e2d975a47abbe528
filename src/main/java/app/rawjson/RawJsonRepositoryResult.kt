/*
 * Pairs RawJson items with wrapped storage errors; withData appends more items after the current
 * ones and keeps the errors.
 */
package app.rawjson

import app.json.RawJson

data class RawJsonRepositoryResult(
    val resultData: List<RawJson>,
    val errors: List<RawJsonStorageException>
) {
    fun withData(data: Collection<RawJson>) = copy(
        resultData = resultData + data
    )

    companion object {
        private val EMPTY = RawJsonRepositoryResult(emptyList(), emptyList())

        // Shared instance with no items and no errors.
        val empty: RawJsonRepositoryResult
            get() = EMPTY
    }
}
