/*
 * Builds the broadcast PendingIntent that carries one operation for one reservation plan to
 * AlarmActionReceiver.
 */
package com.example.yobirin

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object AlarmActionIntents {
    /**
     * Same intent (action + per-plan URI, request code 0) that AndroidAlarmOs.cancel looks up.
     */
    fun forPlan(context: Context, plan: AlarmReservationPlan, operation: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, AlarmActionReceiver::class.java).apply {
                action = operation
                // Intent matching ignores extras, so this per-plan data URI is what keeps two
                // plans' intents apart under the shared request code.
                data = Uri.parse(AlarmMessageParser.actionUri(plan, operation))
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
