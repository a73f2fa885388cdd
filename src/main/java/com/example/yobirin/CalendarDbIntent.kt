/*
 * Bundles one updated registered event with the alarm plans built for it.
 */
package com.example.yobirin

data class CalendarDbIntent(val event: RegisteredEvent, val plans: List<AlarmReservationPlan>)
