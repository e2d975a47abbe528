/*
 * Runs the app's startup sequence in a fixed order. Database setup and migration come first, then
 * billing initialization timed under a performance trace, then work that depends on the
 * subscription. Backup scheduling, the remote config fetch and analytics follow. The subscription
 * state decides whether ads start and whether weekly remote backup is turned off and its worker
 * cancelled. scheduleBackupWorkers reads isRemoteEveryWeek afterwards, so that switch also changes
 * what gets scheduled. Analytics sends two events, one with device and locale data and one with
 * object counts bucketed into ranges of ten.
 */
package startup

import androidx.work.WorkManager
import app.data.AnalyticsManager
import app.data.AppState
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.ProductRepository
import app.data.RemoteConfigRepository
import app.data.SettingsRepository
import app.data.UnitRepository
import app.device.DeviceContext
import app.entity.CatalogType
import app.util.ErrorLogger
import billing.BillingRepository
import com.google.firebase.perf.metrics.Trace
import com.yandex.mobile.ads.common.MobileAds
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resources.Bools
import ru.veldabex.telvitro.backup.service.LocalBackupWorker
import ru.veldabex.telvitro.backup.service.RemoteBackupWorker
import javax.inject.Inject

class AppInitializer @Inject constructor(
    private val androidService: DeviceContext,
    private val analyticsRepository: AnalyticsManager,
    private val setupDatabaseUseCase: SetupDatabaseUseCase,
    private val runAppMigrationUseCase: RunAppMigrationUseCase,
    private val appDataRepository: AppState,
    private val billingRepository: BillingRepository,
    private val settingsRepository: SettingsRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val catalogRepository: CatalogRepository,
    private val productRepository: ProductRepository,
    private val componentRepository: ComponentRepository,
    private val unitRepository: UnitRepository
) {
    suspend fun startup() {
        // Setup runs before migration and before every repository read later in this method.
        setupDatabaseUseCase.execute()
        runAppMigrationUseCase.execute()

        // The first-launch flag is cleared on every call, after setup and migration have finished.
        appDataRepository.setFirstLaunch(false)

        // The finally block stops the trace even if initialize throws. The exception still
        // propagates, so none of the later steps run.
        Trace.create("BillingInit").run {
            start()
            try {
                billingRepository.initialize()
                putAttribute("store", "google")
                putAttribute("hasSubscription",  billingRepository.hasSubscription().toString())
            } finally {
                stop()
            }
        }

        // The subscription state is read again here, after initialize, rather than reusing the
        // value put on the trace.
        if (!billingRepository.hasSubscription()) {
            initializeMobileAds()
            // Clearing this flag before scheduleBackupWorkers keeps the remote worker from being
            // scheduled again for users without a subscription.
            settingsRepository.isRemoteEveryWeek = false
            RemoteBackupWorker.cancel(androidService.context)
        }

        scheduleBackupWorkers()
        remoteConfigRepository.fetch()
        sendStartupAnalytics()
    }

    /**
     * MobileAds.initialize is called on the Main dispatcher, and its completion callback only
     * logs.
     */
    private suspend fun initializeMobileAds() = withContext(Dispatchers.Main) {
        ErrorLogger.logMessage("MobileAds start initialize")
        MobileAds.initialize(androidService.context) {
            ErrorLogger.logMessage("MobileAds initialization completed")
        }
    }

    // Schedules each enabled backup worker unless work of that worker is already queued
    private fun scheduleBackupWorkers() {
        val local = settingsRepository.isLocalEveryWeek
        val remote = settingsRepository.isRemoteEveryWeek

        // When neither schedule is enabled, WorkManager is never queried.
        if (!local && !remote) return

        val context = androidService.context
        // get() blocks the calling thread until WorkManager answers. Both workers are looked up
        // under the tag they share and told apart by their class-name tag.
        val workInfos = WorkManager.getInstance(context)
            .getWorkInfosByTag("backup").get()

        if (local) {
            val isLocalRunning = workInfos.any {
                it.tags.contains(LocalBackupWorker::class.java.name)
            }
            if (!isLocalRunning) LocalBackupWorker.schedule(context)
        }

        if (remote) {
            val isRemoteRunning = workInfos.any {
                it.tags.contains(RemoteBackupWorker::class.java.name)
            }
            if (!isRemoteRunning) RemoteBackupWorker.schedule(context)
        }
    }

    private fun sendStartupAnalytics() {
        // The device type comes from a boolean resource, so it follows the resource configuration
        // the app resolves.
        val deviceType = if (androidService.getBoolean(Bools.isTablet)) "tablet" else "phone"
        analyticsRepository.trackEvent(
            "launch_app",
            "device_type" to deviceType,
            "lang" to Locale.getDefault().toString(),
            "country_iso" to androidService.getCountryIso().toString()
        )

        // Catalogs are counted per type through a full search, and each size is reduced to a range
        // before sending.
        val productCatalogCount = formatRange(catalogRepository.searchCatalogs(CatalogType.PRODUCT).size)
        val componentCatalogCount = formatRange(catalogRepository.searchCatalogs(CatalogType.COMPONENT).size)
        val productCount = formatRange(productRepository.getProductCount())
        val componentCount = formatRange(componentRepository.getComponentCount())
        val unitCount = formatRange(unitRepository.getUnitCount())

        analyticsRepository.trackEvent(
            "objects_count",
            "product_catalog_count" to productCatalogCount,
            "component_catalog_count" to componentCatalogCount,
            "product_count" to productCount,
            "component_count" to componentCount,
            "unit_count" to unitCount
        )
    }

    // Buckets a count into ranges of ten, e.g. 0-9, 10-19
    private fun formatRange(count: Int): String {
        // Integer division floors toward zero, so a count of 37 gives start 30 and the result
        // "30-39", and a count of 0 gives "0-9".
        val start = (count / 10) * 10
        val end = start + 9
        return "$start-$end"
    }
}
