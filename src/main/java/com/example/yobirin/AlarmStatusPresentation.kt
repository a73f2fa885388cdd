/*
 * Two predicates decide whether a status is listed and whether its row starts expanded; any status
 * with needsAttention qualifies for both.
 */
package com.example.yobirin

object AlarmStatusPresentation {
    fun showInList(status: AlarmStatusDisplay) = status.needsAttention ||
        status.kind in setOf(
            AlarmStatusKind.CHECKING,
            AlarmStatusKind.PENDING,
            AlarmStatusKind.DUE,
            AlarmStatusKind.RINGING,
            AlarmStatusKind.SNOOZED
        )

    fun expandByDefault(status: AlarmStatusDisplay) =
        status.needsAttention || status.kind == AlarmStatusKind.PENDING
}
