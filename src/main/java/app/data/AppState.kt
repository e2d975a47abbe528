/*
 * Exposes a few app-level flags and counters stored through PreferenceStorage, each read fresh on
 * every property access, with a fixed default when the key is absent.
 */
package app.data

class AppState(
    private val dataRepository: PreferenceStorage,
) {
    /**
     * Reads true until setFirstLaunch stores another value.
     */
    val isFirstLaunch get() = dataRepository.getBoolean("first_launch", true)
    val isBatteryOptimizationEnabled get() = dataRepository.getBoolean("battery_optimization", true)
    val version get() = dataRepository.getInt("version", 0)
    val whatsNewVersion get() = dataRepository.getInt("whats_new_version", 0)
    /**
     * Defaults to 4 when unset, the same value that resetLeftToSaveObjectsForRate writes back.
     */
    val leftToSaveObjectsForRate get() = dataRepository.getInt("left_to_save_objects_for_rate", 4)

    fun setFirstLaunch(value: Boolean) = dataRepository.putBoolean("first_launch", value)
    fun setBatteryOptimizationEnabled(value: Boolean) = dataRepository.putBoolean("battery_optimization", value)
    fun setVersion(value: Int) = dataRepository.putInt("version", value)
    fun setWhatsNewVersion(value: Int) = dataRepository.putInt("whats_new_version", value)
    fun setLeftToSaveObjectsForRate(value: Int) = dataRepository.putInt("left_to_save_objects_for_rate", value)
    fun resetLeftToSaveObjectsForRate() = setLeftToSaveObjectsForRate(4)
}
