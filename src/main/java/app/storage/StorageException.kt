package app.storage

/** A storage operation that failed, with the storage's error code. */
class StorageException(message: String, val errorCode: Int) : Exception(message)
