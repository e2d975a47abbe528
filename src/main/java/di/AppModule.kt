package di

import android.content.Context
import app.data.AnalyticsManager
import app.data.AppState
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.PreferenceStorage
import app.data.ProductRepository
import app.data.SettingsRepository
import app.data.UnitRepository
import app.device.BackupNotifier
import app.device.DeviceContext
import app.drive.DriveAuth
import app.drive.DriveRepository
import app.image.PlayServicesChecker
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The app's own singletons, built as their constructors need them.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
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

    @Provides
    @Singleton
    fun analyticsManager(deviceContext: DeviceContext, settingsRepository: SettingsRepository) =
        AnalyticsManager(deviceContext, settingsRepository)

    @Provides
    @Singleton
    fun backupNotifier(deviceContext: DeviceContext) = BackupNotifier(deviceContext)

    @Provides
    @Singleton
    fun fileRepository(@ApplicationContext context: Context) = FileRepository(context)

    @Provides
    @Singleton
    fun imageStore(fileRepository: FileRepository) = ImageStore(fileRepository)

    @Provides
    @Singleton
    fun driveAuth(deviceContext: DeviceContext) = DriveAuth(deviceContext)

    @Provides
    @Singleton
    fun driveRepository(deviceContext: DeviceContext, driveAuth: DriveAuth) = DriveRepository(deviceContext, driveAuth)

    @Provides
    @Singleton
    fun playServicesChecker(deviceContext: DeviceContext) = PlayServicesChecker(deviceContext)
}
