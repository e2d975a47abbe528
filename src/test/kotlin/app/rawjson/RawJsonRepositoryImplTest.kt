/*
 * Drives RawJsonRepositoryImpl over an in-memory DivStorage that logs every read. It checks that
 * an upsert reaches storage, that ids the repository already holds are served without another
 * storage read, and that a removal empties both storage and what the repository returns.
 */
package app.rawjson

import app.json.RawJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RawJsonRepositoryImplTest {
    private class Json(private val id: String) : RawJson {
        override fun getId() = id
    }

    /**
     * Keeps saved items by id and records each id set passed to readRawJsons, so the test can
     * count storage reads; it never reports errors.
     */
    private class MemoryStorage : DivStorage {
        val saved = mutableMapOf<String, RawJson>()
        val reads = mutableListOf<Set<String>>()

        override fun saveRawJsons(rawJsons: List<RawJson>, actionOnError: StorageTransaction.ActionOnError): DivStorage.SaveResult {
            rawJsons.forEach { saved[it.getId()] = it }
            return DivStorage.SaveResult(emptyList())
        }

        override fun readRawJsons(ids: Set<String>): DivStorage.ReadResult {
            reads += ids
            return DivStorage.ReadResult(ids.mapNotNull { saved[it] }, emptyList())
        }

        override fun removeRawJsons(predicate: (RawJson) -> Boolean): DivStorage.RemoveResult {
            // The matching ids are collected before any key is removed, so the map is not changed
            // while its values are filtered.
            val ids = saved.values.filter(predicate).map { it.getId() }.toSet()
            saved.keys.removeAll(ids)
            return DivStorage.RemoveResult(ids, emptyList())
        }
    }

    @Test
    fun storesFindsAndRemovesThroughItsStorageWithTheCacheInFront() {
        val storage = MemoryStorage().apply { saved["b"] = Json("b") }
        val repository = RawJsonRepositoryImpl(storage)
        val a = Json("a")

        repository.upsert(RawJsonRepository.Payload(listOf(a)))
        assertSame(a, storage.saved["a"])

        assertEquals(setOf("a", "b"), repository.getByIds(listOf("a", "b")).resultData.map { it.getId() }.toSet())
        repository.getByIds(listOf("b"))
        // Only one read was logged, and it was for b alone: a came from the repository's own copy
        // after the upsert, and the repeated lookup of b never reached storage.
        assertEquals(listOf(setOf("b")), storage.reads)

        assertEquals(setOf("a"), repository.removeMatching { it.getId() == "a" }.ids)
        assertTrue(repository.getByIds(listOf("a")).resultData.isEmpty())
    }
}
