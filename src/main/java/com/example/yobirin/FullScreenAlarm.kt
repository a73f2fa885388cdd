/*
 * Builds, checks and cancels the full-screen PendingIntent for AlarmActivity. One private intent
 * builder gives the same action and plan URI to both pendingIntent and cancel, so cancel finds
 * exactly the PendingIntent that was created earlier for that plan.
 */
package com.example.yobirin

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

/** The activity PendingIntent that opens AlarmActivity for one reservation plan. */
object FullScreenAlarm {
    private fun intent(context: Context, plan: AlarmReservationPlan): Intent =
        Intent(context, AlarmActivity::class.java).apply {
            action = AlarmMessageParser.REMINDER_ACTION
            // The request code is always 0, so this plan URI is what keeps the PendingIntents of
            // different plans apart.
            data = Uri.parse(AlarmMessageParser.reminderUri(plan))
        }

    /**
     * With FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and its extras are replaced.
     */
    fun pendingIntent(context: Context, plan: AlarmReservationPlan): PendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            intent(context, plan),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    // Full-screen intents need the user's grant from Android 14 on.
    fun allowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true

    fun cancel(context: Context, plan: AlarmReservationPlan) {
        // FLAG_NO_CREATE yields null when no such PendingIntent exists, so cancelling a plan that
        // was never scheduled does nothing.
        PendingIntent.getActivity(
            context,
            0,
            intent(context, plan),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
        )?.cancel()
    }
}
