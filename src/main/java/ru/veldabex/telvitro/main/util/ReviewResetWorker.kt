/*
 * Schedules and runs a one-off background job that resets the app's remaining-saves-for-rate
 * counter and logs an analytics event. schedule enqueues the job as unique work. WorkManager later
 * builds the worker, whose constructor fetches both singletons before doWork uses them.
 */
package ru.veldabex.telvitro.main.util

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.AnalyticsManager
import app.data.AppState
import analytics.AnalyticsComponent
import dagger.hilt.android.EntryPointAccessors
import di.AppStateComponent
import java.util.concurrent.TimeUnit

class ReviewResetWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Both fields are the app's singletons, taken from Hilt when the worker is built.
     */
    lateinit var appDataRepository: AppState

    lateinit var analyticsRepository: AnalyticsManager

    /**
     * The entry points are read in the constructor, so both lateinit fields are set before
     * WorkManager calls doWork.
     */
    init {
        appDataRepository = EntryPointAccessors.fromApplication<AppStateComponent>(context).appDataRepository()
        analyticsRepository = EntryPointAccessors.fromApplication<AnalyticsComponent>(context).analyticsRepository()
    }

    override fun doWork(): Result {
        appDataRepository.resetLeftToSaveObjectsForRate()
        analyticsRepository.trackEvent("reset_left_to_save_objects_for_rate")
        return Result.success()
    }

    companion object {

        fun schedule(context: Context) {
            // Разовая задача, которая выполнится примерно через 30 дней
            val work = OneTimeWorkRequestBuilder<ReviewResetWorker>()
                .setInitialDelay(30, TimeUnit.DAYS)
                .build()

            // REPLACE under this fixed name means each call cancels any pending run and restarts
            // the 30-day delay, so at most one such job waits in the queue.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "ReviewResetWorker",
                ExistingWorkPolicy.REPLACE,
                work
            )
        }
    }
}
