/*
 * Schedules a notification for a future wall-clock time through WorkManager. Each notification id
 * maps to one unique work name. Planning the same id again therefore replaces the pending request,
 * cancelNotification removes it, and isPlanned checks whether it is still waiting. When the delay
 * ends, SendWorker reads the four input values back and hands them to NotificationSender.
 */
package de.quavotix.cardcontest.util

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import java.util.concurrent.TimeUnit

object NotificationPlanner {

    @JvmStatic
    fun planNotification(
        context: Context,
        timestamp: Long,
        channelId: String,
        notificationId: Int,
        title: String,
        message: String
    ) {
        val workRequestBuilder =
            OneTimeWorkRequestBuilder<SendWorker>()
        // With a timestamp 60000 ms from now, the delay is 60000 and the work runs after about a
        // minute; a past timestamp returns early and leaves earlier work for that id untouched.
        val delay = timestamp - System.currentTimeMillis()
        if (delay < 0) return // no need to execute past notifications
        workRequestBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS)

        workRequestBuilder.setInputData(
            workDataOf(
                ARGUMENT_CHANNEL to channelId,
                ARGUMENT_NOTIFICATION_ID to notificationId,
                ARGUMENT_TITLE to title,
                ARGUMENT_MESSAGE to message
            )
        )

        // REPLACE cancels any unfinished work under the same name, so only the latest plan per id
        // fires.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(getWorkIdForNotification(notificationId), ExistingWorkPolicy.REPLACE, workRequestBuilder.build())
    }

    @JvmStatic
    fun cancelNotification(context: Context, notificationId: Int) {
        WorkManager.getInstance(context).cancelUniqueWork(getWorkIdForNotification(notificationId))
    }

    @JvmStatic
    fun isPlanned(context: Context, notificationId: Int): Boolean {
        // get() blocks the calling thread until WorkManager answers, and only ENQUEUED counts, so
        // running or finished work yields false.
        return WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(getWorkIdForNotification(notificationId)).get()
            .any { it.state == WorkInfo.State.ENQUEUED }
    }

    /**
     * Id 7 gives the unique work name "notification-7".
     */
    private fun getWorkIdForNotification(notificationId: Int): String {
        return "notification-$notificationId"
    }

    class SendWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val context = applicationContext
            // The !! throws if a key is missing; planNotification always sets all four.
            val channelId = inputData.getString(ARGUMENT_CHANNEL)!!
            // Falls back to id 1 when the input holds no id.
            val notificationId = inputData.getInt(ARGUMENT_NOTIFICATION_ID, 1)
            val title = inputData.getString(ARGUMENT_TITLE)!!
            val message = inputData.getString(ARGUMENT_MESSAGE)!!
            NotificationSender.postNotification(context, channelId, notificationId, title, message)
            return Result.success()
        }
    }

    /**
     * Keys shared by planNotification, which writes the input data, and SendWorker, which reads
     * it.
     */
    const val ARGUMENT_CHANNEL = "channelId"
    const val ARGUMENT_NOTIFICATION_ID = "notificationId"
    const val ARGUMENT_TITLE = "title"
    const val ARGUMENT_MESSAGE = "message"

}
