/*
 * Tells Hilt how to build the app's data, device, drive, catalog, image and startup objects from
 * one another. Providers marked @Singleton yield one instance for the application's lifetime.
 * Unscoped providers build a new helper at every injection, each one wrapping the shared
 * repositories beneath it. Most chains start at the application Context: one SharedPreferences
 * file feeds PreferenceStorage, which settings and app state share, and one DatabaseManager feeds
 * the four entity repositories.
 */
package di

import android.content.Context
import app.catalog.sync.CatalogLookup
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogSync
import app.component.ComponentCatalogLoader
import app.component.ComponentListLoader
import app.component.ComponentRefresher
import app.data.AnalyticsManager
import app.data.AppState
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.PreferenceStorage
import app.data.ProductRepository
import app.data.RemoteConfigRepository
import app.data.SettingsRepository
import app.data.UnitRepository
import app.image.UnitLoader
import app.device.BackupNotifier
import app.device.DeviceContext
import app.image.PlayServicesChecker
import app.drive.DriveAuth
import app.drive.DriveRepository
import app.startup.CatalogTimestampUpdater
import app.startup.ComponentTimestampUpdater
import app.startup.ProductTimestampUpdater
import app.startup.ReviewCountdown
import app.startup.UpdateRequirementChecker
import app.startup.WhatsNewHelper
import app.whatsnew.WhatsNewRepository
import billing.BillingRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import review.PlayReviewDelegate
import review.ReviewDelegate

/**
 * The app's own singletons, built as their constructors need them.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Opens the private "settings" SharedPreferences file; SettingsRepository and AppState both
     * work through this one PreferenceStorage, so they use the same file.
     */
    @Provides
    @Singleton
    fun preferenceStorage(@ApplicationContext context: Context) =
        PreferenceStorage(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

    @Provides
    @Singleton
    fun settingsRepository(storage: PreferenceStorage) = SettingsRepository(storage)

    @Provides
    @Singleton
    fun appState(storage: PreferenceStorage) = AppState(storage)

    @Provides
    @Singleton
    fun deviceContext(@ApplicationContext context: Context) = DeviceContext(context)

    /**
     * One DatabaseManager for the whole app; the catalog, component, product and unit repositories
     * all take this instance.
     */
    @Provides
    @Singleton
    fun databaseManager(@ApplicationContext context: Context) = DatabaseManager(context)

    @Provides
    @Singleton
    fun catalogRepository(databaseManager: DatabaseManager) = CatalogRepository(databaseManager)

    @Provides
    @Singleton
    fun componentRepository(databaseManager: DatabaseManager) = ComponentRepository(databaseManager)

    @Provides
    @Singleton
    fun productRepository(databaseManager: DatabaseManager) = ProductRepository(databaseManager)

    @Provides
    @Singleton
    fun unitRepository(databaseManager: DatabaseManager) = UnitRepository(databaseManager)

    /**
     * Unscoped: every injection gets a new UnitLoader, all of them over the single UnitRepository.
     */
    @Provides
    fun unitLoader(unitRepository: UnitRepository) = UnitLoader(unitRepository)

    @Provides
    @Singleton
    fun analyticsManager(deviceContext: DeviceContext, settingsRepository: SettingsRepository) =
        AnalyticsManager(deviceContext, settingsRepository)

    @Provides
    @Singleton
    fun backupNotifier(deviceContext: DeviceContext) = BackupNotifier(deviceContext)

    @Provides
    @Singleton
    fun playServicesChecker(deviceContext: DeviceContext) = PlayServicesChecker(deviceContext)

    /**
     * The single FileRepository is shared by ImageStore, ImageFileCreator and FileMover below.
     */
    @Provides
    @Singleton
    fun fileRepository(@ApplicationContext context: Context) = FileRepository(context)

    @Provides
    @Singleton
    fun imageStore(fileRepository: FileRepository) = ImageStore(fileRepository)

    @Provides
    @Singleton
    fun driveAuth(deviceContext: DeviceContext) = DriveAuth(deviceContext)

    /**
     * Built with the singleton DriveAuth, so it shares that instance with every other injection of
     * DriveAuth.
     */
    @Provides
    @Singleton
    fun driveRepository(deviceContext: DeviceContext, driveAuth: DriveAuth) = DriveRepository(deviceContext, driveAuth)

    @Provides
    fun catalogQuery(catalogRepository: CatalogRepository) = CatalogQuery(catalogRepository)

    @Provides
    fun catalogLookup(catalogRepository: CatalogRepository) = CatalogLookup(catalogRepository)

    /**
     * Unscoped, like every provider from here down, so each injection builds a new one;
     * CatalogSync gets the catalog, component and product repositories.
     */
    @Provides
    fun catalogSync(
        catalogRepository: CatalogRepository,
        componentRepository: ComponentRepository,
        productRepository: ProductRepository,
    ) = CatalogSync(catalogRepository, componentRepository, productRepository)

    @Provides
    fun catalogTimestampUpdater(catalogRepository: CatalogRepository) = CatalogTimestampUpdater(catalogRepository)

    @Provides
    fun productTimestampUpdater(productRepository: ProductRepository) = ProductTimestampUpdater(productRepository)

    @Provides
    fun componentTimestampUpdater(componentRepository: ComponentRepository) =
        ComponentTimestampUpdater(componentRepository)

    @Provides
    fun componentListLoader(componentRepository: ComponentRepository) = ComponentListLoader(componentRepository)

    @Provides
    fun componentCatalogLoader(componentRepository: ComponentRepository, catalogRepository: CatalogRepository) =
        ComponentCatalogLoader(componentRepository, catalogRepository)

    @Provides
    fun componentLoader(componentRepository: ComponentRepository) = app.component.ComponentLoader(componentRepository)

    @Provides
    fun imageFileCreator(fileRepository: FileRepository) = app.image.ImageFileCreator(fileRepository)

    @Provides
    fun imageImporter(deviceContext: DeviceContext, imageStore: ImageStore) = app.image.ImageImporter(deviceContext, imageStore)

    @Provides
    fun fileMover(fileRepository: FileRepository, imageStore: ImageStore) = app.image.FileMover(fileRepository, imageStore)

    @Provides
    fun componentRefresher(componentRepository: ComponentRepository) = ComponentRefresher(componentRepository)

    @Provides
    fun updateRequirementChecker(
        billingRepository: BillingRepository,
        productRepository: ProductRepository,
        componentRepository: ComponentRepository,
        remoteConfigRepository: RemoteConfigRepository,
    ) = UpdateRequirementChecker(billingRepository, productRepository, componentRepository, remoteConfigRepository)

    @Provides
    fun whatsNewHelper(whatsNewRepository: WhatsNewRepository, appState: AppState) =
        WhatsNewHelper(whatsNewRepository, appState)

    @Provides
    fun reviewCountdown(deviceContext: DeviceContext, appState: AppState) = ReviewCountdown(deviceContext, appState)

    @Provides
    fun reviewDelegate(delegate: PlayReviewDelegate): ReviewDelegate = delegate
}
