/*
 * Collects the shared intent actions, extras and channel ids, and provides the checks for
 * notification and exact-alarm permission. Every scheduling entry point hands the work to
 * AlarmRecovery.run with only the context. Notification tags combine calendar id, event id, begin
 * time and type key, and cancellation builds the same tag again to remove posted notifications.
 * reminderTimes turns an event into trigger times, using a day-before rule for all-day events and
 * two fixed offsets for timed events.
 */
package com.example.yobirin

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset

object ReminderScheduler {
    private const val ACTION_REMINDER = "com.example.yobirin.action.REMINDER"
    const val ACTION_STOP = "stop_alarm"
    const val ACTION_SNOOZE = "snooze_alarm"
    const val ACTION_REFRESH_SERVICE = "refresh_alarm_service"
    const val EXTRA_EVENT_ID = "event_id"
    const val EXTRA_CALENDAR_ID = "calendar_id"
    const val EXTRA_BEGIN_MILLIS = "begin_millis"
    const val EXTRA_REMINDER_TYPE = "reminder_type"
    const val EXTRA_ACTION = "alarm_action"
    const val CHANNEL_DAY_BEFORE = "reminder_day_before"
    const val CHANNEL_THIRTY_MINUTES = "reminder_thirty_minutes"
    const val CHANNEL_ALARM = "alarm_controls"
    const val CHANNEL_FOREGROUND = "alarm_playback"
    const val SERVICE_NOTIFICATION_ID = 7300
    private const val TAG = "YobirinReminder"

    /**
     * The hex form of the identity hashCode is a short key for logs; for example, a hash of 255
     * gives "ff". Different events can share a key.
     */
    fun diagnosticKey(event: RegisteredEvent): String {
        return Integer.toHexString(event.identity.hashCode())
    }

    fun notificationsAllowed(context: Context): Boolean {
        // On API 33 and later, the runtime POST_NOTIFICATIONS permission is needed as well as the
        // app-level switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun exactAlarmsAllowed(context: Context): Boolean {
        // Before API 31 exact alarms need no special access; a missing AlarmManager counts as not
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        return alarmManager.canScheduleExactAlarms()
    }

    suspend fun scheduleAll(context: Context, events: List<RegisteredEvent>) {
        AlarmRecovery.run(context)
    }

    suspend fun scheduleEvent(context: Context, event: RegisteredEvent) {
        AlarmRecovery.run(context)
    }

    suspend fun cancelEvent(context: Context, event: RegisteredEvent) {
        AlarmRecovery.run(context)
        // The loop covers every ReminderType, including SNOOZE, so all tags this event could use
        // are cancelled.
        ReminderType.entries.forEach { type ->
            cancelDisplayedNotification(context, event, type)
        }
    }

    fun cancelDisplayedNotification(
        context: Context,
        event: RegisteredEvent,
        type: ReminderType
    ) {
        // Cancellation uses the tag with id 0, so it removes only a notification posted under that
        // same tag and id.
        NotificationManagerCompat.from(context).cancel(notificationTag(event, type), 0)
        Log.d(
            TAG,
            "displayed notification cancellation requested key=${diagnosticKey(event)} type=${type.key}"
        )
    }

    internal fun reminderTimes(event: RegisteredEvent): List<Pair<ReminderType, Long>> {
        // The begin time of an all-day event is read as a UTC date, so a device time zone cannot
        // shift which day it falls on.
        if (event.isAllDay) {
            val utcDate = Instant.ofEpochMilli(event.beginMillis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
            // An event whose UTC date is D triggers at 09:00 device-local time on day D−1.
            val triggerAt = LocalDateTime.of(utcDate.minusDays(1), LocalTime.of(9, 0))
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
            return listOf(ReminderType.DAY_BEFORE to triggerAt)
        }
        // A timed event gets two triggers, 86,400,000 ms and 1,800,000 ms before it begins; either
        // can already be in the past.
        return listOf(
            ReminderType.DAY_BEFORE to (event.beginMillis - 24L * 60L * 60L * 1000L),
            ReminderType.THIRTY_MINUTES to (event.beginMillis - 30L * 60L * 1000L)
        )
    }

    internal fun notificationTag(event: RegisteredEvent, type: ReminderType): String {
        // An example tag is "3:42:1000:day_before"; a different begin time gives a different tag,
        // so each occurrence is tracked separately.
        return "${event.calendarId}:${event.eventId}:${event.beginMillis}:${type.key}"
    }

    fun createChannels(context: Context) {
        // The channel names and descriptions come from the app's chosen language, not the system
        // locale.
        val localized = AppLanguages.context(context)
        val manager =
            context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel id that already exists is allowed; Android keeps the user's own
        // settings, such as importance.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_DAY_BEFORE,
                localized.getString(R.string.channel_day_before),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = localized.getString(R.string.channel_day_before_description)
                // Day-before reminders post silently and without vibration.
                setSound(null, null)
                enableVibration(false)
            }
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_THIRTY_MINUTES,
                localized.getString(R.string.channel_thirty_minutes),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                // The thirty-minute channel keeps the default sound and vibration.
                description = localized.getString(R.string.channel_thirty_minutes_description)
            }
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ALARM,
                localized.getString(R.string.channel_alarm),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = localized.getString(R.string.channel_alarm_description)
                // The alarm channel is silent itself; the receiver refreshes AlarmPlaybackService
                // separately when the event has sound or vibration.
                setSound(null, null)
                enableVibration(false)
            }
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_FOREGROUND,
                localized.getString(R.string.channel_alarm_playback),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // Low importance keeps the playback notification quiet and unobtrusive.
                description = localized.getString(R.string.channel_alarm_playback_description)
                setSound(null, null)
                enableVibration(false)
            }
        )
    }
}
