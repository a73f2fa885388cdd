/*
 * One event's check result: current values, change kind, optional hold reason, new values and
 * approval.
 */
package com.example.yobirin

data class ManualCalendarItem(
    val registrationId: String,
    val before: CalendarValues,
    val kind: NameTimeChangeKind,
    val reason: String?,
    val after: CalendarValues? = null,
    val approval: ManualCalendarApproval? = null,
)
