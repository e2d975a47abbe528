/*
 * Wraps the default remote config instance. Reads give the defaults set here, 10 products and 30
 * components, until a fetch has been activated.
 */
package app.data

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The free-tier limits, from remote config with these defaults.
 */
@Singleton
class RemoteConfigRepository @Inject constructor() {
    private val remoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf(PRODUCT_LIMIT to 10L, COMPONENT_LIMIT to 30L))
    }

    /**
     * Returns the Task, whose result is true when newly fetched values were activated.
     */
    fun fetch() = remoteConfig.fetchAndActivate()

    /**
     * toInt keeps the low 32 bits, so a remote value past Int.MAX_VALUE wraps.
     */
    fun getProductLimit() = remoteConfig.getLong(PRODUCT_LIMIT).toInt()

    fun getComponentLimit() = remoteConfig.getLong(COMPONENT_LIMIT).toInt()

    private companion object {
        const val PRODUCT_LIMIT = "products_limit"
        const val COMPONENT_LIMIT = "components_limit"
    }
}
