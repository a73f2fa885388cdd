/*
 * Lists the status kinds that a display and each of its parts can report.
 */
package com.example.yobirin

enum class AlarmStatusKind {
    CHECKING,
    APPLIED,
    PENDING,
    CHECK,
    FAILED,
    OFF,
    UNUSED,
    PROCESSED,
    PAST,
    DUE,
    RINGING,
    SNOOZED,
    ENDED,
    EXPIRED
}
