/*
 * Bundles an event, its baseline, optional follow state and settings, and the values it should be
 * changed to.
 */
package com.example.yobirin

data class ManualCalendarApproval(
    val event: RegisteredEvent,
    val baseline: CalendarRegistrationBaseline,
    val head: CalendarFollowHead?,
    val scope: CalendarScopeSession?,
    val job: CalendarUpdateJob?,
    val settings: CalendarFollowSettings,
    val target: CalendarValues,
)
