package app.backup

import app.drive.DriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class DriveStorageQuota @Inject constructor(
    private val driveRepository: DriveRepository,
) {
    suspend fun getFreeSpace(): Long = withContext(Dispatchers.IO) {
        val storageQuota = driveRepository.storageQuota
        // Free space is the quota limit minus usage; a limit of 100 with usage 30 gives 70. Drive
        // gives no limit for an account with unlimited storage.
        (storageQuota.limit ?: Long.MAX_VALUE) - storageQuota.usage
    }
}
