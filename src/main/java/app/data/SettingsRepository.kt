/*
 * Exposes typed app settings kept in PreferenceStorage under fixed string keys. Each property
 * except isFirstLaunch reads or writes storage on every access and supplies its own default when
 * the key is absent.
 */
package app.data

class SettingsRepository(private val dataRepository: PreferenceStorage) {

    var version: Int
        get() {
            return dataRepository.getInt(Key.version, 0)
        }
        set(value) {
            dataRepository.putInt(Key.version, value)
        }

    var whatsNewVersion: Int
        get() {
            return dataRepository.getInt(Key.whatsNewVersion, 0)
        }
        set(value) {
            dataRepository.putInt(Key.whatsNewVersion, value)
        }

    /**
     * Read only once, when the repository is built, so isFirstLaunch keeps that value for this
     * instance's lifetime even if the key changes later; it has no setter.
     */
    private val firstLaunch: Boolean = dataRepository.getBoolean(Key.firstLaunch, default = true)
    val isFirstLaunch get() = firstLaunch

    var currency: String
        get() {
            return dataRepository.getString(Key.currency, "")
        }
        set(value) {
            dataRepository.putString(Key.currency, value)
        }

    var quantityDecimalPlaces: Int
        get() {
            // Defaults to 2 places when nothing has been stored.
            return dataRepository.getInt(Key.quantityDecimalPlaces, 2)
        }
        set(value) {
            dataRepository.putInt(Key.quantityDecimalPlaces, value)
        }

    var isRemoteBackupImages: Boolean
        get() {
            // Image backup is on unless it has been turned off, while analytics and both weekly
            // options default to off.
            return dataRepository.getBoolean(Key.remoteBackupImages, default = true)
        }
        set(value) {
            dataRepository.putBoolean(Key.remoteBackupImages, value)
        }

    var isAnalyticsEnabled: Boolean
        get() {
            return dataRepository.getBoolean(Key.analytics, default = false)
        }
        set(value) {
            dataRepository.putBoolean(Key.analytics, value)
        }

    var isRemoteEveryWeek: Boolean
        get() {
            return dataRepository.getBoolean(Key.remoteEveryWeek, default = false)
        }
        set(value) {
            dataRepository.putBoolean(Key.remoteEveryWeek, value)
        }

    var isLocalEveryWeek: Boolean
        get() {
            return dataRepository.getBoolean(Key.localEveryWeek, default = false)
        }
        set(value) {
            dataRepository.putBoolean(Key.localEveryWeek, value)
        }

    var lang: String
        get() {
            return dataRepository.getString(Key.lang, "")
        }
        set(value) {
            dataRepository.putString(Key.lang, value)
        }

    /**
     * Only the version, first-launch and what's-new keys are removed; the currency, language,
     * backup and analytics choices stay. Because firstLaunch was already read, isFirstLaunch
     * changes only in a newly built repository, which then reads the default true.
     */
    fun clearSettings() {
        dataRepository.apply {
            removeValue(Key.version)
            removeValue(Key.firstLaunch)
            removeValue(Key.whatsNewVersion)
        }
    }

    /**
     * The constant strings are the stored key names; changing one leaves values saved under the
     * old name unread.
     */
    private companion object Key {
        const val version = "version"
        const val whatsNewVersion = "whats_new_version"
        const val firstLaunch = "first_launch"
        const val currency = "currency"
        const val quantityDecimalPlaces = "quantity_decimal_places"
        const val remoteBackupImages = "remote_backup_images"
        const val analytics = "analytics_enabled"
        const val remoteEveryWeek = "remote_every_week"
        const val localEveryWeek = "local_every_week"
        const val lang = "lang"
    }
}
