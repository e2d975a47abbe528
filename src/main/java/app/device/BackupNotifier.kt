/*
 * Builds low-priority notifications for backup work on a single channel and a single notification
 * id. The channel must exist before anything is posted on Android 8.0 and later, so `initChannel`
 * should run first. `createNotification` wraps a freshly built notification in `ForegroundInfo`
 * for WorkManager. `showNotification` posts under that same id, so it replaces the foreground
 * notification rather than adding a second one.
 */
package app.device

import android.app.Notification
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ForegroundInfo
import app.core.R

class BackupNotifier(
    private val deviceContext: DeviceContext
) {

    private fun createBackupChannel() {
        val name = deviceContext.getString(R.string.backup_channel_name)
        // Low importance lets the notification appear without sound.
        val importance = NotificationManagerCompat.IMPORTANCE_LOW
        val mChannel = NotificationChannelCompat.Builder(CHANNEL_ID, importance).setName(name).build()
        createNotificationChannel(mChannel)
    }

    private fun createNotificationChannel(channel: NotificationChannelCompat) {
        NotificationManagerCompat.from(deviceContext.context).createNotificationChannel(channel)
    }

    fun getBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(deviceContext.context, CHANNEL_ID)
            .setContentTitle(deviceContext.getString(R.string.backup_channel_name))
            .setSmallIcon(R.drawable.logo)
            .setPriority(NotificationCompat.PRIORITY_LOW)
    }

    private fun postNotification(notificationId: Int, notification: Notification) {
        NotificationManagerCompat.from(deviceContext.context).notify(notificationId, notification)
    }

    fun createNotification(): ForegroundInfo {
        // Each call builds a new notification, so later changes to a builder do not affect earlier
        // results.
        return ForegroundInfo(NOTIFICATION_ID, getBuilder().build())
    }

    fun initChannel() = createBackupChannel()

    fun showNotification(notification: Notification) {
        postNotification(NOTIFICATION_ID, notification)
    }

    private companion object {
        /**
         * The channel and every builder use the same id, so notifications land on the channel that
         * `initChannel` creates.
         */
        const val CHANNEL_ID = "backup_channel"
        const val NOTIFICATION_ID = 1
    }
}
