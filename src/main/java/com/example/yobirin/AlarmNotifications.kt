/*
 * Builds, posts and cancels the notifications that control a ringing alarm. Stop and Snooze
 * actions use plan-based intents from AlarmActionIntents when a reservation plan is known.
 * Otherwise they use a broadcast to AlarmActionReceiver that identifies the event by calendar id,
 * event id and begin time. The control notification always goes to one slot, the event's
 * THIRTY_MINUTES tag with id 0, so cancelControls and any later post hit that same slot.
 * showControls hands a full-screen post and a plain fallback post to AlarmControlPost, while
 * foregroundNotification only builds a silent notification for the caller to use.
 */
package com.example.yobirin

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object AlarmNotifications {

    // Posts the Stop/Snooze control notification for a ringing alarm. Returns false when notifications are not
    // allowed, the control channel is disabled, or the post was rejected.
    fun showControls(
        context: Context,
        event: RegisteredEvent,
        controlPlan: AlarmReservationPlan? = null
    ): Boolean {
        // Localized strings come from displayContext; permission checks, intents and posting still
        // use the original context.
        val displayContext = AppLanguages.context(context)
        if (!ReminderScheduler.notificationsAllowed(context)) return false
        ReminderScheduler.createChannels(context)
        val channel = NotificationManagerCompat.from(context)
            .getNotificationChannel("alarm_controls")
        // A missing channel is not treated as disabled; only a channel the user set to
        // IMPORTANCE_NONE stops the post.
        if (channel != null && channel.importance == android.app.NotificationManager.IMPORTANCE_NONE) return false

        // A plan-based intent is preferred; the per-event broadcast is used only when no plan was
        // passed.
        val stopIntent = controlPlan?.let {
            AlarmActionIntents.forPlan(context, it, "stop_alarm")
        } ?: actionPendingIntent(context, event, "stop_alarm")
        val snoozeIntent = controlPlan?.let {
            AlarmActionIntents.forPlan(context, it, "snooze_alarm")
        } ?: actionPendingIntent(context, event, "snooze_alarm")
        val builder = NotificationCompat.Builder(context, "alarm_controls")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(event.title.ifBlank { displayContext.getString(R.string.untitled_event) })
            .setContentText(event.toCalendarEvent().displayDateTime(displayContext))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            // Ongoing + OnlyAlertOnce keep the controls reachable without re-buzzing the device while ringing.
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, displayContext.getString(R.string.stop_alarm), stopIntent)
        // Both intents are built above regardless, but the Snooze button is only shown when snooze
        // is enabled in settings.
        if (AppSettings.isSnoozeEnabled(context)) {
            builder.addAction(0, displayContext.getString(R.string.snooze_alarm), snoozeIntent)
        }

        // The full-screen route is only attached while the plan is still current for this event.
        var fullScreenAllowed = false
        // Tapping opens the full-screen alarm whenever the plan is current, but the full-screen
        // intent itself also requires FullScreenAlarm.allowed.
        if (controlPlan != null &&
            FullScreenAlarmPolicy.current(event, controlPlan, System.currentTimeMillis())
        ) {
            val fullScreenIntent = FullScreenAlarm.pendingIntent(context, controlPlan)
            builder.setContentIntent(fullScreenIntent)
            fullScreenAllowed = FullScreenAlarm.allowed(context)
            if (fullScreenAllowed) builder.setFullScreenIntent(fullScreenIntent, true)
        }

        // AlarmControlPost.post receives whether full-screen was allowed, the normal post and a
        // fallback post; its result is what this method returns.
        val posted = AlarmControlPost.post(
            fullScreenAllowed,
            { postControlNotification(context, event, builder) },
            {
                // Fallback: post the same notification without its full-screen intent.
                builder.setFullScreenIntent(null, false)
                postControlNotification(context, event, builder)
            }
        )
        if (!posted) {
            Log.w("YobirinAlarm", "Control notification permission lost; post rejected")
        }
        return posted
    }

    private fun postControlNotification(
        context: Context,
        event: RegisteredEvent,
        builder: NotificationCompat.Builder
    ) {
        // On Android 13+ a missing POST_NOTIFICATIONS grant is reported by throwing rather than
        // silently skipping notify, so the caller of this routine sees the failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("NotificationsUnavailable")
        }
        // The THIRTY_MINUTES tag with id 0 is the same key cancelControls uses; posting again
        // replaces the existing control notification.
        NotificationManagerCompat.from(context).notify(
            ReminderScheduler.notificationTag(event, ReminderType.THIRTY_MINUTES),
            0,
            builder.build()
        )
    }

    // Silent, ongoing notification shown while alarm playback runs, listing the ringing events and offering
    // Stop/Snooze for the first one.
    fun foregroundNotification(
        context: Context,
        activeEvents: List<RegisteredEvent>,
        controlPlans: Map<String, AlarmReservationPlan> = emptyMap()
    ): Notification {
        val displayContext = AppLanguages.context(context)
        ReminderScheduler.createChannels(context)
        // The default ", " separator is used, e.g. two events titled "Gym" and blank give "Gym,
        // Untitled" (with the localized untitled text); an empty list gives empty text.
        val title = activeEvents.joinToString { event ->
            event.title.ifBlank { displayContext.getString(R.string.untitled_event) }
        }
        val builder = NotificationCompat.Builder(context, "alarm_playback")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(displayContext.getString(R.string.alarm_is_ringing))
            .setContentText(title)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
        // Only the first active event gets Stop/Snooze actions; with no active events the
        // notification has no actions.
        activeEvents.firstOrNull()?.let { event ->
            val controlPlan = controlPlans[event.registrationId]
            builder.addAction(
                0,
                displayContext.getString(R.string.stop_alarm),
                controlPlan?.let {
                    AlarmActionIntents.forPlan(context, it, "stop_alarm")
                } ?: actionPendingIntent(context, event, "stop_alarm")
            )
            if (AppSettings.isSnoozeEnabled(context)) {
                builder.addAction(
                    0,
                    displayContext.getString(R.string.snooze_alarm),
                    controlPlan?.let {
                        AlarmActionIntents.forPlan(context, it, "snooze_alarm")
                    } ?: actionPendingIntent(context, event, "snooze_alarm")
                )
            }
        }
        return builder.build()
    }

    fun cancelControls(context: Context, event: RegisteredEvent) {
        NotificationManagerCompat.from(context)
            .cancel(ReminderScheduler.notificationTag(event, ReminderType.THIRTY_MINUTES), 0)
    }

    private fun actionPendingIntent(
        context: Context,
        event: RegisteredEvent,
        action: String
    ): PendingIntent {
        val intent = Intent(context, AlarmActionReceiver::class.java).apply {
            this.action = action
            // The data URI makes each event and action pair a distinct PendingIntent despite
            // request code 0, so Stop and Snooze intents for different events don't replace each
            // other.
            data = Uri.parse("yobirin://alarm-action/${event.calendarId}/${event.eventId}/${event.beginMillis}/$action")
            putExtra("calendar_id", event.calendarId)
            putExtra("event_id", event.eventId)
            putExtra("begin_millis", event.beginMillis)
        }
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing matching PendingIntent, and
        // FLAG_IMMUTABLE keeps the receiver from altering it.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
