/*
 * Keeps an in-memory map of RawJson by id in front of DivStorage. Upserts fill the map first and
 * then save to storage. Lookups serve cached ids and read only the rest from storage, caching what
 * comes back. Removals delete in storage first and then drop the reported ids from the map.
 * Storage errors are wrapped as RawJsonStorageException and returned inside the result, not
 * thrown.
 */
package app.rawjson

import app.debug.DebugAssertions
import app.json.RawJson
import app.storage.StorageException

class RawJsonRepositoryImpl(
    private val divStorage: DivStorage,
) : RawJsonRepository {

    private val cache = mutableMapOf<String, RawJson>()
    private var loadedIds = setOf<String>()

    override fun upsert(payload: RawJsonRepository.Payload): RawJsonRepositoryResult {
        DebugAssertions.check()
        // The cache is filled before the save, so items stay cached even when storage reports
        // errors for them.
        payload.jsons.forEach { json ->
            cache[json.getId()] = json
        }

        val saveJsonsResult = divStorage
            .saveRawJsons(payload.jsons, payload.actionOnError)
        val remoteErrors = saveJsonsResult
            .errors
            .wrapErrors()
        val errors = mutableListOf<RawJsonStorageException>()
        errors.addAll(remoteErrors)

        return RawJsonRepositoryResult(payload.jsons, errors)
    }

    override fun getByIds(ids: List<String>): RawJsonRepositoryResult {
        DebugAssertions.check()
        if (ids.isEmpty()) return RawJsonRepositoryResult.empty
        // Starts as every requested id and loses each cache hit, leaving only the ids to read;
        // duplicate ids collapse into one entry here.
        val cachedIds = ids.toMutableSet()
        val result = ArrayList<RawJson>(ids.size)

        ids.forEach { id ->
            val cachedStat = cache[id]
            if (cachedStat != null) {
                result.add(cachedStat)
                cachedIds.remove(id)
            }
        }
        // withData puts cache hits after the loaded items, so order follows the source, not the
        // ids: for ids [a, b] with only a cached, the result is [b, a].
        return if (cachedIds.isNotEmpty()) {
            val loadedResult = loadMissing(cachedIds)

            for (json in loadedResult.resultData) {
                cache[json.getId()] = json
            }
            loadedResult.withData(result)
        } else {
            RawJsonRepositoryResult(result, emptyList())
        }
    }

    private fun loadMissing(missingIds: Set<String>): RawJsonRepositoryResult {
        val errors = mutableListOf<RawJsonStorageException>()

        val loadedResult = divStorage
            .readRawJsons(missingIds)

        val resultData = loadedResult.restoredData
        val remoteErrors = loadedResult
            .errors
            .wrapErrors()
        errors.addAll(remoteErrors)

        return RawJsonRepositoryResult(resultData, errors)
    }

    override fun removeMatching(predicate: (RawJson) -> Boolean): RawJsonRepositoryRemoveResult {
        DebugAssertions.check()
        val removeResult = divStorage
            .removeRawJsons(predicate)
        val removeIds = removeResult.ids
        val errors = removeResult
            .errors
            .wrapErrors()

        // Only ids that storage reports as removed leave the cache.
        removeIds.forEach { removeId ->
            cache.remove(removeId)
        }
        return RawJsonRepositoryRemoveResult(removeIds, errors)
    }

    private fun List<StorageException>.wrapErrors(): List<RawJsonStorageException> {
        return map { RawJsonStorageException(it) }
    }
}
