/*
 * Turns an OS alarm exception into a status reason, checking exception type first, then exact
 * messages for scheduling.
 */
package com.example.yobirin

/**
 * Maps an OS alarm failure to a delivery-status reason code.
 */
object AlarmOsFailure {
    /**
     * Order matters: SecurityException wins whatever its message; any other cancel failure becomes
     * OS_CANCEL_FAILED.
     */
    fun reason(failure: Exception, scheduling: Boolean): String = when {
        failure is SecurityException -> "OS_PERMISSION_DENIED"
        scheduling &&
            failure.message == "ExactAlarmPermissionMissing" ->
            "EXACT_ALARM_PERMISSION_MISSING"
        scheduling &&
            failure.message == "NotificationsUnavailable" ->
            "NOTIFICATIONS_UNAVAILABLE"
        scheduling && failure.message == "TriggerNoLongerFuture" ->
            "TRIGGER_NO_LONGER_FUTURE"
        scheduling -> "OS_SCHEDULE_FAILED"
        else -> "OS_CANCEL_FAILED"
    }
}
