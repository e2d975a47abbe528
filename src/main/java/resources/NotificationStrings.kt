package resources

/**
 * The backup messages under the name the backup screen's previews import them by.
 */
typealias NotificationStrings = strings.NotificationStrings
