/*
 * Each entry's titleRes is its drawer label, and DrawerMenu walks entries, so reordering the
 * constants reorders the drawer.
 */
package app.main.screen

import androidx.annotation.StringRes
import designsystem.compose.Strings

/** The items of the main screen's drawer, in menu order. */
enum class MenuItem(@StringRes val titleRes: Int) {
    UNITS(Strings.menuUnits),
    BACKUP(Strings.menuBackup),
    SUBSCRIPTION(Strings.menuSubscription),
    SETTINGS(Strings.menuSettings),
    FAQ(Strings.faq),
    FEEDBACK(Strings.menuFeedback),
    ABOUT(Strings.menuAbout),
}
