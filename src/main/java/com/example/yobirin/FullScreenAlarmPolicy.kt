/*
 * Decides whether a reservation plan may still drive the full-screen alarm of its registered
 * event.
 */
package com.example.yobirin

/**
 * Every condition must hold; for example, a plan with triggerAtMillis 1000, checked at now 999, is
 * not current.
 */
internal object FullScreenAlarmPolicy {
    /** True while this plan is the live ringing control of the event. */
    fun current(event: RegisteredEvent, plan: AlarmReservationPlan, now: Long): Boolean =
        event.isEnabled && event.alarmEnabled && !event.isAllDay &&
            event.alarmProgress == AlarmProgress.RINGING.storedValue && now < event.expiresAtMillis &&
            plan.registrationId == event.registrationId && plan.state == "APPLIED" &&
            plan.deliveryClaimed && !plan.cancelRequested &&
            plan.scheduleRevision == event.scheduleRevision &&
            plan.reminderType in setOf("thirty_minutes", "snooze") && plan.triggerAtMillis <= now
}
