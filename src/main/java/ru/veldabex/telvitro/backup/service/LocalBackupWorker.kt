/*
 * Periodic WorkManager job that writes a local backup through the backup manager and succeeds only
 * if a file came back. Callers use the companion's schedule and cancel, which both address the
 * same unique work name, so the job has at most one entry. Dependencies come lazily from Hilt
 * entry points because WorkManager builds the worker itself, passing only a context and
 * parameters.
 */
package ru.veldabex.telvitro.backup.service

import analytics.AnalyticsComponent
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import backupdi.BackupComponent
import dagger.hilt.android.EntryPointAccessors
import app.device.BackupNotifier
import di.AppComponent
import app.backup.BackupManager
import app.data.AnalyticsManager
import java.util.concurrent.TimeUnit

class LocalBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {

        private const val LOCAL_BACKUP_WORKER_UNIQUE_NAME = "LocalBackupWorker"

        /**
         * Calling this again replaces the request under the same unique name, because UPDATE does
         * not enqueue a second copy. The job runs at most once per 7 days, and only while charging
         * and idle; WorkManager takes no retry back-off for idle-only work.
         */
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiresCharging(true)
                .setRequiresDeviceIdle(true)
                .build()

            val request =
                PeriodicWorkRequestBuilder<LocalBackupWorker>(7, TimeUnit.DAYS)
                    .setConstraints(constraints)
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .addTag("backup")
                    .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                LOCAL_BACKUP_WORKER_UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun cancel(context: Context) {
            val controller = WorkManager.getInstance(context)
            controller.cancelUniqueWork(LOCAL_BACKUP_WORKER_UNIQUE_NAME)
            // pruneWork then drops finished and cancelled records from WorkManager's database,
            // including records belonging to other workers.
            controller.pruneWork()
        }
    }

    /**
     * Each lazy property resolves its entry point on first access, so no lookup happens until
     * doWork or getForegroundInfo runs.
     */
    private val notifierService: BackupNotifier by lazy {
        EntryPointAccessors.fromApplication<AppComponent>(applicationContext).notifierService()
    }
    private val analyticsRepository: AnalyticsManager by lazy {
        EntryPointAccessors.fromApplication<AnalyticsComponent>(applicationContext).analyticsRepository()
    }
    private val backupService: BackupManager by lazy {
        EntryPointAccessors.fromApplication<BackupComponent>(applicationContext).backupService()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return notifierService.createNotification()
    }

    override suspend fun doWork(): Result {
        analyticsRepository.trackEvent("local_backup_work")

        val file = backupService.saveLocalBackup()
        // A null result and a file that does not exist on disk both count as failure.
        return if (file?.exists() == true) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
