/*
 * Periodic WorkManager job that uploads a backup while the device is charging on an unmetered
 * network. It then posts a notification saying either that the backup was saved or that there was
 * not enough space. Scheduling and cancelling go through one unique work name, as in the local
 * worker, and doWork wraps the space check and the upload so any exception is logged and ends the
 * run as failure. Dependencies are pulled lazily from Hilt entry points, and one notification
 * builder is reused for both messages.
 */
package ru.veldabex.telvitro.backup.service

import analytics.AnalyticsComponent
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import backupdi.BackupComponent
import dagger.hilt.android.EntryPointAccessors
import di.AppComponent
import strings.NotificationStrings
import app.util.logError
import java.util.concurrent.TimeUnit

class RemoteBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresCharging(true)
                .build()

            val request =
                PeriodicWorkRequestBuilder<RemoteBackupWorker>(7, TimeUnit.DAYS)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .addTag("backup")
                    .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                REMOTE_BACKUP_WORKER_UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun cancel(context: Context) {
            val controller = WorkManager.getInstance(context)
            controller.cancelUniqueWork(REMOTE_BACKUP_WORKER_UNIQUE_NAME)
            controller.pruneWork()
        }

        private const val REMOTE_BACKUP_WORKER_UNIQUE_NAME = "RemoteBackupWorker"
    }

    /**
     * Both component accessors are cached, so the lazy getters below share a single lookup for
     * each component.
     */
    private val appComponent by lazy {
        EntryPointAccessors.fromApplication<AppComponent>(applicationContext)
    }

    private val androidService by lazy { appComponent.androidService() }
    private val notifierService by lazy { appComponent.notifierService() }
    private val analyticsRepository by lazy {
        EntryPointAccessors.fromApplication<AnalyticsComponent>(applicationContext).analyticsRepository()
    }

    private val backupComponent by lazy {
        EntryPointAccessors.fromApplication<BackupComponent>(applicationContext)
    }

    private val backupRepository by lazy { backupComponent.backupRepository() }
    private val restoreRepository by lazy { backupComponent.restoreRepository() }
    private val uploadService by lazy { backupComponent.uploadService() }
    /**
     * The builder is created once per worker instance, and each message overwrites its content
     * text before build is called.
     */
    private val notificationBuilder by lazy { notifierService.getBuilder() }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return notifierService.createNotification()
    }

    override suspend fun doWork(): Result {
        analyticsRepository.trackEvent("remote_backup_work")

        return try {
            runBackup()
            Result.success()
        } catch (error: Exception) {
            logError(error)
            Result.failure()
        }
    }

    private suspend fun runBackup() {
        val availableSpace = backupRepository.getFreeSpace()
        val backupFilesSize = restoreRepository.getSize()
        // Equal sizes count as too little room: with 500 free and 500 needed, the upload is
        // skipped and the warning is shown.
        if (backupFilesSize >= availableSpace) {
            notificationBuilder.setContentText(androidService.getString(NotificationStrings.NOT_ENOUGH_SPACE))
            notifierService.showNotification(notificationBuilder.build())
        } else {
            // The success notification comes after saveBackup returns, so it is shown only when
            // the upload did not throw.
            uploadService.saveBackup()
            notificationBuilder.setContentText(androidService.getString(NotificationStrings.BACKUP_SAVED))
            notifierService.showNotification(notificationBuilder.build())
        }
    }
}
