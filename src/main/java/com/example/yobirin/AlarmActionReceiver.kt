/*
 * Turns an action broadcast into a state change. The parsed message is applied through
 * AlarmReception under AlarmOutputGate.mutex. After that, the event's controls are cancelled, its
 * alarms are reconciled and playback is refreshed. Intents the parser rejects are ignored, and
 * legacy messages only run a full recovery.
 */
package com.example.yobirin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/** Receives Stop / Snooze from the control notification, the playback notification and AlarmActivity. */
class AlarmActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val message = AlarmMessageParser.parse(intent.dataString, intent.action) ?: return
        // goAsync keeps the broadcast open after onReceive returns; the finally always calls
        // finish, whether the work returns early or throws.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Legacy actions only trigger a full recovery, as in ReminderReceiver.
                if (message is AlarmMessage.Legacy) {
                    AlarmRecovery.run(context.applicationContext)
                    return@launch
                }
                AlarmOutputGate.mutex.withLock {
                    val database = RegisteredEventDatabase.getInstance(context)
                    val accepted = AlarmReception(RoomAlarmReceptionStore(database)).act(
                        message,
                        System.currentTimeMillis(),
                        AppSettings.isSnoozeEnabled(context)
                    ) ?: return@withLock
                    AlarmNotifications.cancelControls(context, accepted.event)
                    // Cancels the old plan's OS alarm and intents, and arms the snooze plan act() inserted.
                    AlarmRecovery.executor(context, database)
                        .reconcile(registrationIds = setOf(accepted.event.registrationId))
                    // Refresh comes last so the service re-reads ringing events after act and
                    // reconcile have written them.
                    AlarmPlaybackService.refresh(context)
                }
            } finally {
                pending.finish()
            }
        }
    }
}
