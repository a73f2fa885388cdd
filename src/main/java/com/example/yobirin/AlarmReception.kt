/*
 * Checks alarm messages against the stored event and plan, and does each check-and-write inside
 * one store transaction so they read the same state. receive accepts a due reminder once, claims
 * its plan, and either sets the event ringing or marks the day-before notice as delivered. act
 * applies stop or snooze to a ringing alarm, cancels the event's plans and may insert a snooze
 * plan under the next revision. currentRinging only confirms that a reminder is still the live
 * full-screen one. A mismatch gives null rather than an exception, and all three calls share valid
 * for the common checks.
 */
package com.example.yobirin

data class AcceptedAlarmDelivery(val event: RegisteredEvent, val plan: AlarmReservationPlan)

data class AcceptedAlarmAction(val event: RegisteredEvent, val snoozed: Boolean)

class AlarmReception(private val store: AlarmReceptionStore) {
    suspend fun receive(message: AlarmMessage, now: Long, snoozeEnabled: Boolean): AcceptedAlarmDelivery? {
        if (message !is AlarmMessage.Reminder) return null
        return store.transaction {
            val event = store.event(message.registrationId) ?: return@transaction null
            val plan = store.plan(message.planId) ?: return@transaction null
            val cutover = store.cutover(event.registrationId)
            // Stale or repeated messages are dropped here: revision, type and trigger must match
            // the stored plan, a plan that is already claimed is refused, and a message that
            // arrives early is ignored.
            if (!valid(event, plan, cutover, now) || plan.deliveryClaimed ||
                message.revision != plan.scheduleRevision || message.type != plan.reminderType ||
                message.triggerAtMillis != plan.triggerAtMillis || now < plan.triggerAtMillis) return@transaction null
            // A null progress marks a day-before delivery, which has no ringing state to advance.
            val progress = when (message.type) {
                "thirty_minutes" -> "PENDING".takeIf {
                    // A thirty-minute reminder needs a timed, PENDING alarm whose plan is exactly
                    // 1,800,000 ms before the start. For example, a 10:00 begin requires a 09:30
                    // trigger.
                    !event.isAllDay && event.alarmEnabled && event.alarmProgress == it &&
                        plan.triggerAtMillis == event.beginMillis - 30 * 60_000L
                } ?: return@transaction null
                "snooze" -> "SNOOZED".takeIf {
                    snoozeEnabled && !event.isAllDay && event.alarmEnabled &&
                        event.alarmProgress == it && event.snoozeAtMillis == plan.triggerAtMillis
                } ?: return@transaction null
                "day_before" -> null.also {
                    if (!event.dayBeforeEnabled || event.dayBeforeDelivered) return@transaction null
                    // The expected day-before plan is rebuilt from the event. singleOrNull gives
                    // null for none or several, so exactly one must exist and match the stored
                    // trigger.
                    val expected = InitialAlarmPlans.forEvent(event).singleOrNull { candidate ->
                        candidate.reminderType == "day_before"
                    }
                    if (expected == null || expected.triggerAtMillis != plan.triggerAtMillis) return@transaction null
                }
                else -> return@transaction null
            }
            // The claim sets deliveryClaimed, so a repeat of this plan fails the check above.
            if (!store.claim(plan.planId)) return@transaction null
            val changed = if (progress == null) store.dayBefore(event.registrationId, event.scheduleRevision, now)
            else store.ring(event.registrationId, event.scheduleRevision, progress, now)
            // The guarded update should succeed, because the state was just read in this
            // transaction. A false result throws IllegalStateException instead of returning null.
            check(changed) { "Alarm state changed inside reception transaction" }
            // The event is read again so the caller sees its updated progress.
            AcceptedAlarmDelivery(requireNotNull(store.event(event.registrationId)), plan.copy(deliveryClaimed = true))
        }
    }

    suspend fun act(message: AlarmMessage, now: Long, snoozeEnabled: Boolean): AcceptedAlarmAction? {
        if (message !is AlarmMessage.Action) return null
        return store.transaction {
            val event = store.event(message.registrationId) ?: return@transaction null
            val plan = store.plan(message.planId) ?: return@transaction null
            val cutover = store.cutover(event.registrationId)
            if (!valid(event, plan, cutover, now) || !plan.deliveryClaimed || event.isAllDay ||
                !event.alarmEnabled || plan.reminderType !in setOf("thirty_minutes", "snooze") ||
                event.alarmProgress != "RINGING" || message.revision != event.scheduleRevision) {
                return@transaction null
            }
            if (now < plan.triggerAtMillis) return@transaction null
            val controlPlans = store.controls(event.registrationId)
            // The action is accepted only when this plan is the event's sole control plan. Zero or
            // several control plans reject it.
            if (controlPlans.singleOrNull()?.planId != plan.planId) return@transaction null
            if (message.operation !in AlarmMessageParser.operations) return@transaction null
            val snooze = message.operation == "snooze_alarm"
            if (snooze && !snoozeEnabled) return@transaction null
            // The snooze target is 300,000 ms ahead, capped at Long.MAX_VALUE so the sum cannot
            // overflow.
            val candidate = if (now > Long.MAX_VALUE - 5 * 60_000L) Long.MAX_VALUE
            else now + 5 * 60_000L
            // A snooze that lands at or after expiry becomes a stop. For example, 09:58 now with a
            // 10:00 expiry gives 10:03, so the alarm stops and snoozed is false.
            val applySnooze = snooze && candidate < event.expiresAtMillis
            // The new plan takes scheduleRevision + 1, which would overflow at Long.MAX_VALUE.
            if (applySnooze && event.scheduleRevision == Long.MAX_VALUE) return@transaction null
            val changed = if (applySnooze) store.snooze(event.registrationId, event.scheduleRevision, candidate)
            else store.stop(event.registrationId, event.scheduleRevision, now)
            check(changed) { "Alarm state changed inside action transaction" }
            store.cancelPlans(event.registrationId)
            if (applySnooze) {
                store.insert(AlarmReservationPlan(
                    registrationId = event.registrationId,
                    reminderType = "snooze",
                    scheduleRevision = event.scheduleRevision + 1,
                    triggerAtMillis = candidate
                ))
            }
            AcceptedAlarmAction(requireNotNull(store.event(event.registrationId)), applySnooze)
        }
    }

    suspend fun currentRinging(message: AlarmMessage, now: Long): AcceptedAlarmDelivery? {
        if (message !is AlarmMessage.Reminder) return null
        return store.transaction {
            val event = store.event(message.registrationId) ?: return@transaction null
            val plan = store.plan(message.planId) ?: return@transaction null
            val cutover = store.cutover(event.registrationId)
            if (!valid(event, plan, cutover, now) ||
                !FullScreenAlarmPolicy.current(event, plan, now) ||
                message.revision != plan.scheduleRevision ||
                message.type != plan.reminderType ||
                message.triggerAtMillis != plan.triggerAtMillis
            ) return@transaction null
            // An empty or multi-entry list yields null, which never equals the plan id.
            if (!store.controls(event.registrationId).singleOrNull()?.planId.equals(plan.planId)) {
                return@transaction null
            }
            AcceptedAlarmDelivery(event, plan)
        }
    }

    /**
     * A missing cutover gives null, which is not in the accepted set, so the check fails.
     */
    private fun valid(
        event: RegisteredEvent,
        plan: AlarmReservationPlan,
        cutover: AlarmCutover?,
        now: Long,
    ): Boolean = event.isEnabled && event.expiresAtMillis > now &&
        plan.registrationId == event.registrationId &&
        plan.scheduleRevision == event.scheduleRevision &&
        plan.state == "APPLIED" && !plan.cancelRequested && plan.triggerAtMillis < event.expiresAtMillis &&
        cutover?.state in setOf("NEW_READY", "CLEANUP_PENDING", "COMPLETE")
}
