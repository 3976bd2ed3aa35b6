/*
 * Asks the system notification service whether this app may post notifications.
 */
package notification

import android.app.NotificationManager
import android.content.Context

class NotificationHelper(private val context: Context) {
    /**
     * The !! throws if the service lookup returns null.
     */
    fun areNotificationsEnabled(): Boolean =
        context.getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()
}
