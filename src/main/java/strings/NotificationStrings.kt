/*
 * Gathers the string resource ids of the backup messages under single names. The values are
 * resource ids, not text, so a Context is needed to turn them into strings.
 */
package strings

import ru.veldabex.telvitro.R

/** The texts of the backup notifications and messages. */
object NotificationStrings {
    val NOT_ENOUGH_SPACE = R.string.backup_not_enough_space
    val BACKUP_SAVED = R.string.backup_saved
    val DONE = R.string.backup_restored
    val FAILED = R.string.backup_restore_failed
    val CANCELLED = R.string.backup_sign_in_cancelled
    val SUCCESS = R.string.backup_created
    val UNAVAILABLE = R.string.backup_unavailable
    val backupLabel = R.string.backup_label
}
