/*
 * Combines an overall status kind, per-part statuses and a reason.
 */
package com.example.yobirin

data class AlarmStatusDisplay(
    val kind: AlarmStatusKind,
    val parts: List<AlarmStatusPart> = emptyList(),
    val reason: AlarmStatusReason = AlarmStatusReason.NONE
) {
    /**
     * True when the kind or any part's kind is CHECK or FAILED, or reason isn't NONE; part reasons
     * are ignored.
     */
    val needsAttention: Boolean
        get() = kind in setOf(
            AlarmStatusKind.CHECK,
            AlarmStatusKind.FAILED
        ) || reason != AlarmStatusReason.NONE || parts.any {
            it.kind in setOf(
                AlarmStatusKind.CHECK,
                AlarmStatusKind.FAILED
            )
        }
}
