/*
 * Errors come back inside each result instead of being thrown, so a read can return some records
 * together with the failures for others.
 */
package app.rawjson

import app.json.RawJson
import app.storage.StorageException

/** Where RawJsonRepositoryImpl keeps its records; each call reports the errors it met. */
interface DivStorage {
    fun saveRawJsons(rawJsons: List<RawJson>, actionOnError: StorageTransaction.ActionOnError): SaveResult

    fun readRawJsons(ids: Set<String>): ReadResult

    /**
     * Removes every stored record that the predicate accepts.
     */
    fun removeRawJsons(predicate: (RawJson) -> Boolean): RemoveResult

    class SaveResult(val errors: List<StorageException>)

    class ReadResult(val restoredData: List<RawJson>, val errors: List<StorageException>)

    class RemoveResult(val ids: Set<String>, val errors: List<StorageException>)
}
