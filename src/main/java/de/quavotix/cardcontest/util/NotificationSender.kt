/*
 * Builds and posts one notification that opens LauncherActivity when tapped. It is posted only if
 * POST_NOTIFICATIONS is granted and is dropped without notice otherwise. SendWorker calls it with
 * the values stored when the notification was planned.
 */
package de.quavotix.cardcontest.util

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import de.quavotix.cardcontest.R
import de.quavotix.cardcontest.activity.LauncherActivity

object NotificationSender {
    fun postNotification(
        context: Context,
        channelId: String,
        notificationId: Int,
        title: String,
        message: String
    ) {
        // Create an explicit intent for an Activity in your app
        val intent = Intent(context, LauncherActivity::class.java).apply {
            // NEW_TASK is needed because the caller may pass an application context rather than an
            // activity; CLEAR_TASK starts the launcher in a fresh task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with the same intent makes every notification share one PendingIntent;
        // FLAG_IMMUTABLE stops receivers from changing it.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )

        // Auto-cancel removes the notification once the user taps it.
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Posting again with the same id replaces the notification already shown.
                notify(notificationId, builder.build())
            }
        }
    }
}
