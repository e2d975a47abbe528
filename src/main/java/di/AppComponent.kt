/*
 * Hands the DeviceContext and BackupNotifier singletons to code that Hilt does not build;
 * deviceContext and androidService return the same DeviceContext singleton.
 */
package di

import app.device.BackupNotifier
import app.device.DeviceContext
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The app's singletons for the classes that Hilt does not build: the activity's base context and
 * the workers.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppComponent {
    fun deviceContext(): DeviceContext

    fun androidService(): DeviceContext

    fun notifierService(): BackupNotifier
}
