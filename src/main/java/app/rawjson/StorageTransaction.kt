/*
 * Only holds the ActionOnError choice that DivStorage.saveRawJsons takes.
 */
package app.rawjson

interface StorageTransaction {
    /** What a write does when one record fails: give up on the whole write, or leave that record out. */
    enum class ActionOnError { ABORT_TRANSACTION, SKIP_ELEMENT }
}
