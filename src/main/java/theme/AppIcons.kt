/*
 * Holds one drawable resource id for callers to load as an icon.
 */
package theme

import ru.veldabex.telvitro.R

/** The selection indicator icon. */
object AppIcons {
    val indicator = R.drawable.ic_indicator
}
