/*
 * Implements AlarmOs on Android. Schedule turns a reservation plan into an exact RTC_WAKEUP alarm
 * that broadcasts to ReminderReceiver. Cancel and cancelLegacy rebuild the same intents to find
 * the broadcasts created earlier and cancel them. Every PendingIntent uses request code 0, so
 * broadcasts are told apart only by each intent's action, component and data URI, and schedule and
 * cancel must build identical intents through intent(). CancelLegacy does the same for URIs built
 * inline from a cleanup's ids, and can also remove notifications that were already posted.
 */
package com.example.yobirin

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationManagerCompat

/** Android の AlarmManager / PendingIntent をこのアプリの境界型へ変換する。 */
class AndroidAlarmOs(private val context: Context) : AlarmOs {
    /**
     * Looked up on every access, and checkNotNull throws if the service is unavailable.
     */
    private val alarmManager: AlarmManager
        get() = checkNotNull(context.getSystemService(AlarmManager::class.java))

    /**
     * Intent matching ignores extras, so the plan's reminder URI is what keeps one plan's
     * PendingIntent distinct from another's.
     */
    private fun intent(plan: AlarmReservationPlan): Intent = Intent(context, ReminderReceiver::class.java).apply {
        action = "com.example.yobirin.action.REMINDER"
        data = Uri.parse(AlarmMessageParser.reminderUri(plan))
    }

    /**
     * 通知権限・正確なアラーム権限・未来の発火時刻を確認してから、
     * 正確なアラームとして予約する。
     */
    override fun schedule(plan: AlarmReservationPlan) {
        // Each check throws IllegalStateException with the given message, and no alarm is set if
        // any of them fails.
        check(ReminderScheduler.notificationsAllowed(context)) { "NotificationsUnavailable" }
        check(ReminderScheduler.exactAlarmsAllowed(context)) { "ExactAlarmPermissionMissing" }
        val now = System.currentTimeMillis()
        check(plan.triggerAtMillis > now) { "TriggerNoLongerFuture" }
        ReminderScheduler.createChannels(context)
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and AlarmManager replaces the alarm
        // held for it, so scheduling the same plan again moves its trigger time instead of adding
        // a second alarm.
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            intent(plan),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, plan.triggerAtMillis, pending)
    }
    /** 全画面アラームを閉じ、AlarmManager の予約と操作用 PendingIntent を取り消す。 */
    override fun cancel(plan: AlarmReservationPlan) {
        FullScreenAlarm.cancel(context, plan)
        // FLAG_NO_CREATE returns null when nothing was scheduled, so cancelling an unscheduled
        // plan creates nothing and skips AlarmManager.
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            intent(plan),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
        )
        if (pending != null) {
            alarmManager.cancel(pending)
            pending.cancel()
        }
        // Action-button intents are only cancelled as PendingIntents, because this class does not
        // register them with AlarmManager.
        AlarmMessageParser.operations.forEach { operation ->
            cancelOperation(
                Intent(context, AlarmActionReceiver::class.java).apply {
                    action = operation
                    data = Uri.parse(AlarmMessageParser.actionUri(plan, operation))
                },
                cancelAlarm = false,
            )
        }
    }
    /** 旧形式の予約を取り消し、無効化済みなら発火済み通知も片づける。 */
    override fun cancelLegacy(cleanup: LegacyAlarmCleanup) {
        // A legacy reminder may exist for each type, so the URI for every type is probed and
        // cancelled.
        AlarmMessageParser.types.forEach { type ->
            cancelOperation(
                Intent(context, ReminderReceiver::class.java).apply {
                    action = "com.example.yobirin.action.REMINDER"
                    data = Uri.parse("yobirin://reminder/${cleanup.calendarId}/${cleanup.eventId}/${cleanup.beginMillis}/$type")
                },
                cancelAlarm = true,
            )
        }
        AlarmMessageParser.operations.forEach { operation ->
            cancelOperation(
                Intent(context, AlarmActionReceiver::class.java).apply {
                    action = operation
                    data = Uri.parse(
                        "yobirin://alarm-action/${cleanup.calendarId}/${cleanup.eventId}/${cleanup.beginMillis}/$operation"
                    )
                },
                cancelAlarm = false,
            )
        }
        // Notification tags take the form calendarId:eventId:beginMillis:type with id 0. For
        // example, calendar 3, event 42, begin 1000 and type t give the tag 3:42:1000:t.
        if (cleanup.invalidated) {
            AlarmMessageParser.types.forEach { type ->
                NotificationManagerCompat.from(context).cancel(
                    "${cleanup.calendarId}:${cleanup.eventId}:${cleanup.beginMillis}:$type",
                    0,
                )
            }
        }
    }
    /** 既存の PendingIntent があれば取り消し、cancelAlarm なら AlarmManager の予約も外す。 */
    private fun cancelOperation(intent: Intent, cancelAlarm: Boolean) {
        val manager = alarmManager
        PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
        )?.let { pending ->
            if (cancelAlarm) {
                manager.cancel(pending)
            }
            pending.cancel()
        }
    }
}
