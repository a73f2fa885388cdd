/*
 * Posts a reminder notification for a registered event, either the day-before type or the
 * thirty-minute type. It first checks that the app may notify and that the target channel is not
 * blocked. Channels are created before the lookup, and day-before reminders post silently. Every
 * post uses ReminderScheduler.notificationTag with id 0, so reposting the same event and type
 * replaces the earlier notification. Each skip or failure is logged with the event's diagnostic
 * key.
 */
package com.example.yobirin

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object ReminderNotification {
    fun show(context: Context, event: RegisteredEvent, type: ReminderType) {
        val localizedContext = AppLanguages.context(context)
        if (!ReminderScheduler.notificationsAllowed(context)) {
            Log.d(
                "YobirinReminder",
                "notification post skipped key=${ReminderScheduler.diagnosticKey(event)} type=${type.key}: app notifications unavailable"
            )
            return
        }
        ReminderScheduler.createChannels(context)
        // Any type other than DAY_BEFORE uses the thirty-minute channel.
        val channelId = if (type == ReminderType.DAY_BEFORE) {
            "reminder_day_before"
        } else {
            "reminder_thirty_minutes"
        }
        // Importance is null when the channel cannot be found. In that case the post goes ahead,
        // and only an explicit IMPORTANCE_NONE skips it.
        val importance = NotificationManagerCompat.from(context)
            .getNotificationChannel(channelId)
            ?.importance
        if (importance == NotificationManager.IMPORTANCE_NONE) {
            Log.d(
                "YobirinReminder",
                "notification post skipped key=${ReminderScheduler.diagnosticKey(event)} type=${type.key}: channel blocked"
            )
            return
        }

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(event.title.ifBlank { localizedContext.getString(R.string.untitled_event) })
            .setContentText(event.toCalendarEvent().displayDateTime(localizedContext))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setSilent(type == ReminderType.DAY_BEFORE)
            .setOnlyAlertOnce(true)
            .build()
        // notify can throw SecurityException if permission was revoked after the earlier check.
        // The post is then dropped and only a warning is logged.
        try {
            NotificationManagerCompat.from(context).notify(
                ReminderScheduler.notificationTag(event, type),
                0,
                notification
            )
        } catch (_: SecurityException) {
            Log.w("YobirinReminder", "Notification permission lost; post rejected")
            return
        }
        Log.d(
            "YobirinReminder",
            "notification posted to manager key=${ReminderScheduler.diagnosticKey(event)} type=${type.key}"
        )
    }
}
