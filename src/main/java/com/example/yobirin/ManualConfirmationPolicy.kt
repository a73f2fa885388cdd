/*
 * Accepts a confirmation only when the preview matches the approved event's current values and
 * target, and really changes them.
 */
package com.example.yobirin

object ManualConfirmationPolicy {
    fun accepts(
        approval: ManualCalendarApproval,
        preview: ManualCalendarItem,
    ): Boolean = preview.registrationId == approval.event.registrationId &&
        preview.before == ManualCalendarPolicy.before(approval.event) &&
        preview.kind == NameTimeChangeKind.UPDATED &&
        preview.after == approval.target &&
        preview.before != approval.target
}
