/*
 * Prepares the app to post auction notifications. prepareNotification first registers the
 * "auctions" channel on Android 8.0 and later. It then asks for the post-notifications permission
 * on Android 13 and later when it is not yet granted. Registering a channel again with the same id
 * only updates its name and description, so calling this on each start does no harm.
 */
package de.quavotix.cardcontest.util

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import de.quavotix.cardcontest.R

object NotificationHelper {

    /**
     * Channel id that notifications must pass to their builder to land in the channel registered
     * here.
     */
    const val CHANNEL_AUCTIONS = "auctions"

    @JvmStatic
    fun prepareNotification(activity: Activity) {
        createNotificationChannels(activity)
        askPermissions(activity)
    }

    private fun askPermissions(activity: Activity) {
        if (!hasPermission(activity)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The request code 0 is what the activity's permission result callback will
                // receive.
                activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            }
        }
    }

    private fun hasPermission(context: Context): Boolean {
        // Below Android 13 this permission is not requested at runtime, so it counts as granted.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun createNotificationChannels(context: Context) {
        // Notification channels exist only from Android 8.0 on; older versions skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val auctionsChannel = NotificationChannel(
                CHANNEL_AUCTIONS,
                context.getString(R.string.notificationChannelAuctionsName),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            auctionsChannel.description =
                context.getString(R.string.notificationChannelAuctionsDescription)
            notificationManager.createNotificationChannel(auctionsChannel)
        }
    }
}
