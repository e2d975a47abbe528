/*
 * Hilt attaches this to the singleton component, so code built outside injection can fetch
 * AnalyticsManager through EntryPoints.
 */
package analytics

import app.data.AnalyticsManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Analytics for the workers, which Hilt does not build.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AnalyticsComponent {
    fun analyticsRepository(): AnalyticsManager
}
