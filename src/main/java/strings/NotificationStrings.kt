package strings

import ru.veldabex.telvitro.R

/** The texts of the backup notifications and messages. */
object NotificationStrings {
    val NOT_ENOUGH_SPACE = R.string.backup_not_enough_space
    val BACKUP_SAVED = R.string.backup_saved
}
