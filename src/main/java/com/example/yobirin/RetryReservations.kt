/*
 * Runs alarm recovery unless an event's alarm is ringing, stores a done or failed string resource
 * id, and always refreshes permissions, the clock and the busy flag. When an alarm is ringing, the
 * message stays unchanged.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

suspend fun retryReservations(
    dao: RegisteredEventDao,
    context: Context,
    retryMessage: MutableState<Int?>,
    statusPermissions: MutableState<AlarmStatusPermissions>,
    statusNow: MutableLongState,
    retryingReservations: MutableState<Boolean>
) {
    try {
        val hasRinging = dao.getAll().any { it.alarmProgress == "RINGING" }
        // Recovery is skipped while an alarm is ringing.
        if (!hasRinging) {
            AlarmRecovery.run(context)
            retryMessage.value = R.string.alarm_status_retry_done
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not reported as a failed retry.
        throw e
    } catch (_: Exception) {
        retryMessage.value = R.string.alarm_status_retry_failed
    } finally {
        // This block also runs on cancellation, so the retrying flag is cleared in every case.
        statusPermissions.value = readAlarmStatusPermissions(context)
        statusNow.longValue = System.currentTimeMillis()
        retryingReservations.value = false
    }
}
