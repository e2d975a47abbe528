/*
 * Lets workers, which Hilt does not build, fetch the AppState singleton; appDataRepository returns
 * that same instance.
 */
package di

import app.data.AppState
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The app's stored state for the classes that Hilt does not build: the workers. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppStateComponent {
    fun appDataRepository(): AppState
}
