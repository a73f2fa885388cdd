/*
 * Reasons attached to alarm statuses; NONE means no reason applies.
 */
package com.example.yobirin

enum class AlarmStatusReason {
    NONE,
    NOTIFICATIONS,
    EXACT,
    CHANNEL,
    PERMISSION,
    SCHEDULE,
    CANCEL,
    STATE,
    SWITCHING
}
