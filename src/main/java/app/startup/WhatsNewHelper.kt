/*
 * Returns the what's-new text at most once, by raising the stored version to the threshold the
 * first time it is checked.
 */
package app.startup

import android.text.Spanned
import app.data.AppState
import app.whatsnew.WhatsNewRepository

class WhatsNewHelper(
    private val whatsNewRepository: WhatsNewRepository,
    private val appDataRepository: AppState,
) {

    private fun shouldShow(): Boolean {
        val currentWhatsNewVersion = appDataRepository.whatsNewVersion
        // Any stored value below 9 is raised to 9, so later calls return false. A stored 0 is
        // raised as well but shows nothing, while 8 shows the text once.
        return if (currentWhatsNewVersion < VERSION_THRESHOLD) {
            appDataRepository.setWhatsNewVersion(VERSION_THRESHOLD)
            currentWhatsNewVersion != 0
        } else false
    }

    fun getMessage(): Spanned? {
        return if (shouldShow())
            whatsNewRepository.getWhatsNewText()
        else null
    }

    private companion object {
        const val VERSION_THRESHOLD = 9
    }
}
