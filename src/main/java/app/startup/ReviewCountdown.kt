/*
 * Counts down a stored counter and reports when it reaches zero; -1 marks the countdown as
 * finished.
 */
package app.startup

import app.data.AppState
import app.device.DeviceContext
import ru.veldabex.telvitro.main.util.ReviewResetWorker

class ReviewCountdown(
    private val androidService: DeviceContext,
    private val appDataRepository: AppState,
) {
    fun advanceCountdown(): Boolean {
        val leftToSaveObjects = appDataRepository.leftToSaveObjectsForRate
        // Example: 2 is stored as 1 and returns false. At 0 the counter becomes -1, the reset
        // worker is scheduled and true is returned, so this fires once. At -1 nothing changes.
        return when (leftToSaveObjects) {
            -1 -> false
            0 -> {
                appDataRepository.setLeftToSaveObjectsForRate(-1)
                ReviewResetWorker.schedule(androidService.context)
                true
            }

            else -> {
                appDataRepository.setLeftToSaveObjectsForRate(leftToSaveObjects - 1)
                false
            }
        }
    }
}
