package app.strings

/**
 * The backup messages under the name the backup screen imports them by.
 */
typealias NotificationStrings = strings.NotificationStrings
