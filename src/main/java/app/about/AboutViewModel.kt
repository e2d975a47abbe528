/*
 * Backs the About screen: exposes the app version and a subtitle, and turns the screen's clicks
 * into Android intents or back navigation. The version is read once at construction. subtitle
 * starts null and is set from the analytics device-id hash in onInitialized; because it is Compose
 * state, the screen updates when it changes.
 */
package app.about

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.net.toUri
import app.data.AnalyticsManager
import app.data.AppRepository
import app.device.DeviceContext
import config.Links
import dagger.hilt.android.lifecycle.HiltViewModel
import designsystem.compose.Strings
import javax.inject.Inject
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class AboutViewModel @Inject constructor(
    private val androidService: DeviceContext,
    appRepository: AppRepository,
    private val analyticsRepository: AnalyticsManager,
) : ComposeViewModel(),
    AboutActions {
    override val appVersion: String = appRepository.appVersion

    /**
     * Setting this value recomposes its readers in the screen, and only this class can write it.
     */
    override var subtitle by mutableStateOf<String?>(null)
        private set

    override fun onLinkClick() {
        // The URL comes from a string resource, and the chooser lets the user pick an app to open
        // it. Unlike onEmailClick, a failed start is not reported to the user here.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(androidService.getString(Links.websiteUrl)))
        androidService.startActivitySafely(Intent.createChooser(intent, null))
    }

    override fun onEmailClick() {
        // ACTION_SENDTO with a bare "mailto:" URI offers only email apps. The address travels in
        // EXTRA_EMAIL, which takes an array. The chooser itself always starts, so the user is told
        // instead when no app can take the e-mail.
        val emailIntent = Intent(Intent.ACTION_SENDTO).also { intent ->
            intent.data = "mailto:".toUri()
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(androidService.getString(Strings.supportEmail)))
        }
        // The || short-circuits: when no app resolves the intent, the chooser is never started and
        // the message is shown straight away.
        if (emailIntent.resolveActivity(androidService.context.packageManager) == null ||
            !androidService.startActivitySafely(Intent.createChooser(emailIntent, null))
        ) {
            showMessage(androidService.getString(Strings.noEmailApp))
        }
    }

    override fun onBackClick() {
        appNavigator.navigateBack()
    }

    override fun onInitialized() {
        subtitle = analyticsRepository.deviceIdHash
    }
}
