/*
 * Handles reminder alarm broadcasts. It parses the intent's data string and action into a message.
 * A legacy message runs a full alarm recovery in the background. A reminder message is dropped
 * early if notifications or its channel are turned off. Otherwise, while holding the shared output
 * mutex, it records the reception and posts either a day-before notification or alarm controls.
 * goAsync keeps the broadcast alive until the coroutine's finally block calls finish.
 */
package com.example.yobirin

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The parser can return a Legacy message, a Reminder, or anything else; any other result
        // falls through to the type check below and is ignored.
        val message = AlarmMessageParser.parse(intent.dataString, intent.action)
        if (message is AlarmMessage.Legacy) {
            // goAsync lets the work outlive onReceive, and the finally block releases it even if
            // recovery throws, so the broadcast is never left open until the system times it out.
            val pending = goAsync()
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                try {
                    // The application context is passed so the background recovery does not hold
                    // on to the receiver's own context.
                    AlarmRecovery.run(context.applicationContext)
                } finally {
                    pending.finish()
                }
            }
            return
        }
        if (message !is AlarmMessage.Reminder) return
        // Blocked notifications stop processing before any database work is done.
        if (!ReminderScheduler.notificationsAllowed(context)) return
        // Only the exact type "day_before" picks the day-before channel; any other type, such as
        // "thirty_minutes", is checked against the alarm channel.
        val channelId = if (message.type == "day_before") {
            ReminderScheduler.CHANNEL_DAY_BEFORE
        } else {
            ReminderScheduler.CHANNEL_ALARM
        }
        val channel = NotificationManagerCompat.from(context).getNotificationChannel(channelId)
        // A missing channel does not block delivery; only a channel the user has set to no
        // importance does.
        if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) return
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Holding AlarmOutputGate.mutex serialises this database update and notification
                // output with every other holder of the same lock.
                AlarmOutputGate.mutex.withLock {
                    val database = RegisteredEventDatabase.getInstance(context)
                    // The acknowledgement runs before receive for the same message, inside the
                    // lock.
                    AlarmRecovery.executor(context, database)
                        .acknowledgeInterruptedDelivery(message)
                    val received = AlarmReception(RoomAlarmReceptionStore(database))
                        .receive(
                            message = message,
                            now = System.currentTimeMillis(),
                            snoozeEnabled = AppSettings.isSnoozeEnabled(context)
                        )
                    // A null result means the reception store declined the message, so nothing is
                    // shown.
                    if (received != null) {
                        if (message.type == "day_before") {
                            ReminderNotification.show(
                                context,
                                received.event,
                                ReminderType.DAY_BEFORE
                            )
                        } else {
                            // Playback is refreshed only when the controls were actually shown and
                            // the event has sound or vibration; because of the short-circuit, the
                            // flags are not checked when showControls returns false.
                            if (AlarmNotifications.showControls(
                                    context,
                                    received.event,
                                    received.plan
                                ) &&
                                (received.event.soundEnabled || received.event.vibrationEnabled)
                            ) {
                                AlarmPlaybackService.refresh(context)
                            }
                        }
                    }
                }
            } finally {
                pending.finish()
            }
        }
    }
}
