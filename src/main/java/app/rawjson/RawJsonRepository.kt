/*
 * Declares a store of RawJson items keyed by id, with insert-or-replace, lookup by ids and removal
 * by predicate.
 */
package app.rawjson

import app.json.RawJson

interface RawJsonRepository {
    fun upsert(payload: Payload): RawJsonRepositoryResult
    fun getByIds(ids: List<String>): RawJsonRepositoryResult
    fun removeMatching(predicate: (RawJson) -> Boolean): RawJsonRepositoryRemoveResult
    /**
     * Groups the items for one upsert with the storage action on error, which defaults to aborting
     * the transaction.
     */
    data class Payload(
        val jsons: List<RawJson>,
        val actionOnError: StorageTransaction.ActionOnError = StorageTransaction.ActionOnError.ABORT_TRANSACTION
    )
}
