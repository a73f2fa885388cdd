/*
 * Rebuilds alarm state on the IO dispatcher while holding AlarmOutputGate.mutex. It first deletes
 * expired events, then reconciles plans through an AlarmPlanExecutor, then resumes
 * CalendarOsUpdateWorker, and last re-posts controls for alarms still ringing. Playback after a
 * boot depends on the SDK level.
 */
package com.example.yobirin

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object AlarmRecovery {
    suspend fun run(context: Context, afterBoot: Boolean = false) = withContext(Dispatchers.IO) {
        // The whole sequence holds the shared gate mutex, so other holders of
        // AlarmOutputGate.mutex cannot interleave with it.
        AlarmOutputGate.mutex.withLock {
            val database = RegisteredEventDatabase.getInstance(context)
            val dao = database.registeredEventDao()
            // Expired rows are purged against the current time before reconcile and resume run.
            dao.deleteExpired(System.currentTimeMillis())
            executor(context, database).reconcile(afterBoot)
            CalendarOsUpdateWorker(
                db = database,
                os = AndroidAlarmOs(context),
                snoozeEnabled = { AppSettings.isSnoozeEnabled(context) }
            ).resumeUnderGate(afterBoot)
            // For example, afterBoot true on SDK 35 gives false, SDK 34 gives true, and afterBoot
            // false always gives true.
            val allowPlayback = AlarmServiceStart.allowBootPlayback(Build.VERSION.SDK_INT, afterBoot)
            restoreRinging(context, database, allowPlayback)
        }
    }

    internal fun executor(context: Context, database: RegisteredEventDatabase): AlarmPlanExecutor {
        return AlarmPlanExecutor(
            database = database,
            os = AndroidAlarmOs(context),
            snoozeEnabled = { AppSettings.isSnoozeEnabled(context) }
        )
    }

    internal suspend fun restoreRinging(
        context: Context,
        database: RegisteredEventDatabase,
        allowPlayback: Boolean = true
    ) {
        // Nothing is shown or played unless notifications are allowed.
        if (!ReminderScheduler.notificationsAllowed(context)) return
        var needsPlayback = false
        val dao = database.registeredEventDao()
        dao.getRingingEvents()
            .filter { it.expiresAtMillis > System.currentTimeMillis() }
            .forEach { event ->
                val plans = dao.getRingingControlPlans(event.registrationId)
                // An event with zero or several ringing plans is skipped.
                val plan = plans.singleOrNull() ?: return@forEach
                // A plan whose trigger time is still in the future is not shown yet.
                if (plan.triggerAtMillis > System.currentTimeMillis()) return@forEach
                AlarmNotifications.showControls(context, event, plan)
                if (event.soundEnabled || event.vibrationEnabled) needsPlayback = true
            }
        // Playback is refreshed once after the loop, and only if some shown event had sound or
        // vibration enabled.
        if (needsPlayback && allowPlayback) AlarmPlaybackService.refresh(context)
    }
}
