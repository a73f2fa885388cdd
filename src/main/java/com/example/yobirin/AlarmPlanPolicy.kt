/*
 * Picks the initial plans an event should have and tests whether a stored plan already equals one
 * of them.
 */
package com.example.yobirin

object AlarmPlanPolicy {
    /**
     * Snooze plans pass only when snooze is true; every other reminder type always passes.
     */
    fun wanted(event: RegisteredEvent, snooze: Boolean): List<AlarmReservationPlan> =
        InitialAlarmPlans.forEvent(event).filter { it.reminderType != "snooze" || snooze }
    /**
     * Ignores id, state and flags; equality rests on registration, reminder type, revision and
     * trigger time.
     */
    fun matches(plan: AlarmReservationPlan, wanted: AlarmReservationPlan) =
        plan.registrationId == wanted.registrationId &&
            plan.reminderType == wanted.reminderType &&
            plan.scheduleRevision == wanted.scheduleRevision &&
            plan.triggerAtMillis == wanted.triggerAtMillis
}
