/*
 * Thin use case that hands database set-up to DatabaseManager.initialize and returns whatever that
 * call returns.
 */
package startup

import app.data.DatabaseManager
import javax.inject.Inject

/**
 * Opens the database, migrating it if needed, and seeds the units of a new one.
 */
class SetupDatabaseUseCase @Inject constructor(private val databaseManager: DatabaseManager) {
    fun execute() = databaseManager.initialize()
}
