/*
 * Wraps a StorageException, keeping its message and the exception as the cause.
 */
package app.rawjson

import app.storage.StorageException

class RawJsonStorageException(storageException: StorageException) : Exception(storageException.message, storageException) {
    private val errorCode = storageException.errorCode
}
