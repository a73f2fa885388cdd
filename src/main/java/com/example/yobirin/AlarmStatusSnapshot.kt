/*
 * Groups one registered event with its reservation plans, cutovers, legacy cleanups and calendar
 * update jobs.
 */
package com.example.yobirin

data class AlarmStatusSnapshot(
    val event: RegisteredEvent,
    val plans: List<AlarmReservationPlan>,
    val cutovers: List<AlarmCutover>,
    val cleanup: List<LegacyAlarmCleanup>,
    val jobs: List<CalendarUpdateJob>,
)
