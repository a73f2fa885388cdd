/*
 * Reduces one event's stored alarm snapshot to a display status made of an overall kind,
 * per-reminder parts and a reason. The evaluate method first returns early for expired or
 * malformed events. Otherwise it works out whether cancellation or cleanup work is still
 * unresolved, builds a day_before part and one thirty_minutes or snooze part, and folds the parts
 * and in-flight jobs into one kind by a fixed priority. For scheduled reminders, evaluatePlan
 * takes the expected plan from InitialAlarmPlans and finds its stored plans with
 * AlarmPlanPolicy.matches. It then checks trigger time, permissions and plan state; the object
 * keeps no state of its own.
 */
package com.example.yobirin

import java.time.ZoneId

object AlarmStatusPolicy {
    fun evaluate(
        snapshot: AlarmStatusSnapshot,
        now: Long,
        snoozeEnabled: Boolean,
        permission: AlarmStatusPermissions,
        zone: ZoneId = ZoneId.systemDefault()
    ): AlarmStatusDisplay {
        val event = snapshot.event
        // Expiry is checked before anything else, so an expired event reports EXPIRED even if
        // disabled or malformed; expiry exactly at now counts.
        if (event.expiresAtMillis <= now) return AlarmStatusDisplay(
            AlarmStatusKind.EXPIRED)
        // A reversed time range or an unknown progress string stops evaluation with CHECK and
        // reason STATE.
        if (event.endMillis < event.beginMillis || event.alarmProgress !in setOf(
                "PENDING", "RINGING", "SNOOZED", "COMPLETED")) {
            return AlarmStatusDisplay(AlarmStatusKind.CHECK, reason = AlarmStatusReason.STATE)
        }

        // Snooze plans are dropped when snooze is off, so they are neither required below nor used
        // to excuse a FAILED plan.
        val initial = InitialAlarmPlans.forEvent(event, zone).filterNot {
            it.reminderType == "snooze" && !snoozeEnabled
        }
        // Unresolved means any cleanup row is not COMPLETE, or a non-cancelled plan is awaiting
        // cancellation, failed without matching any expected plan, or carries a schedule revision
        // other than the event's.
        val unresolved = snapshot.cleanup.any { it.state != "COMPLETE" } ||
            snapshot.plans.any { plan ->
                when {
                    plan.state == "CANCELLED" -> false
                    plan.cancelRequested || plan.state == "CANCEL_PENDING" -> true
                    plan.state == "FAILED" && initial.none {
                        AlarmPlanPolicy.matches(plan, it) } -> true
                    else -> plan.scheduleRevision != event.scheduleRevision
                }
            }
        // A disabled event gets no parts: OFF when nothing is unresolved, otherwise CHECK with
        // reason CANCEL.
        if (!event.isEnabled) {
            return AlarmStatusDisplay(
                if (unresolved) AlarmStatusKind.CHECK else AlarmStatusKind.OFF,
                reason = if (unresolved) AlarmStatusReason.CANCEL else AlarmStatusReason.NONE)
        }
        // This is true only when exactly one cutover row exists and it is in one of the three
        // states; with zero or several rows, APPLIED plans report CHECK instead.
        val cutoverDone = snapshot.cutovers.singleOrNull()?.state in setOf(
            "NEW_READY", "CLEANUP_PENDING", "COMPLETE")
        // The list always holds two parts, day_before first, then thirty_minutes or snooze.
        val parts = buildList {
            add(if (!event.dayBeforeEnabled) AlarmStatusPart(
                "day_before", AlarmStatusKind.UNUSED)
            else if (event.dayBeforeDelivered) AlarmStatusPart(
                "day_before", AlarmStatusKind.PROCESSED)
            else evaluatePlan(initial, snapshot, now, permission, cutoverDone,
                "day_before"))
            // All-day events and a disabled alarm give UNUSED before alarm progress is considered.
            add(when {
                event.isAllDay || !event.alarmEnabled -> AlarmStatusPart(
                    "thirty_minutes", AlarmStatusKind.UNUSED)
                event.alarmProgress == "COMPLETED" -> AlarmStatusPart(
                    "thirty_minutes", AlarmStatusKind.ENDED)
                event.alarmProgress == "RINGING" -> {
                    // RINGING needs exactly one plan that is current-revision, claimed, not
                    // cancelled, APPLIED, already triggered and of type thirty_minutes or snooze,
                    // and it also needs cutoverDone; otherwise the part is CHECK with reason
                    // STATE.
                    val active = snapshot.plans.filter { it.scheduleRevision == event.scheduleRevision &&
                        it.deliveryClaimed && !it.cancelRequested && it.state == "APPLIED" &&
                        it.triggerAtMillis <= now && it.reminderType in setOf(
                            "thirty_minutes", "snooze") }
                    AlarmStatusPart("thirty_minutes",
                        if (cutoverDone && active.size == 1) AlarmStatusKind.RINGING
                        else AlarmStatusKind.CHECK,
                        if (cutoverDone && active.size == 1) AlarmStatusReason.NONE
                        else AlarmStatusReason.STATE)
                }
                // The snooze time must be set and fall before expiry; for example, snoozeAtMillis
                // 0 gives CHECK with reason STATE.
                event.alarmProgress == "SNOOZED" ->
                    if (snoozeEnabled && event.snoozeAtMillis > 0L &&
                        event.snoozeAtMillis < event.expiresAtMillis)
                        evaluatePlan(initial, snapshot, now, permission, cutoverDone,
                            "snooze")
                    else AlarmStatusPart("snooze",
                        AlarmStatusKind.CHECK, AlarmStatusReason.STATE)
                else -> evaluatePlan(initial, snapshot, now, permission, cutoverDone,
                    "thirty_minutes")
            })
        }
        // Unresolved cancellation outranks in-flight jobs, which give SWITCHING.
        val mutationReason = when {
            unresolved -> AlarmStatusReason.CANCEL
            snapshot.jobs.any { it.state in setOf("DB_COMMITTED", "OS_PENDING", "RETRYABLE") } ->
                AlarmStatusReason.SWITCHING
            else -> AlarmStatusReason.NONE
        }
        // RINGING wins even during a mutation. Otherwise any mutation reason forces CHECK, and
        // after that the first matching kind is used. For example, parts APPLIED and PENDING give
        // PENDING.
        val kind = when {
            parts.any { it.kind == AlarmStatusKind.RINGING } -> AlarmStatusKind.RINGING
            mutationReason != AlarmStatusReason.NONE -> AlarmStatusKind.CHECK
            parts.any { it.kind == AlarmStatusKind.FAILED } -> AlarmStatusKind.FAILED
            parts.any { it.kind == AlarmStatusKind.CHECK } -> AlarmStatusKind.CHECK
            parts.any { it.kind == AlarmStatusKind.PENDING } -> AlarmStatusKind.PENDING
            parts.any { it.kind == AlarmStatusKind.DUE } -> AlarmStatusKind.DUE
            // SNOOZED is shown only when progress is SNOOZED and the snooze part is APPLIED.
            event.alarmProgress == "SNOOZED" && parts.any {
                it.type == "snooze" && it.kind == AlarmStatusKind.APPLIED
            } -> AlarmStatusKind.SNOOZED
            parts.any { it.kind == AlarmStatusKind.APPLIED } -> AlarmStatusKind.APPLIED
            parts.any { it.kind == AlarmStatusKind.ENDED } -> AlarmStatusKind.ENDED
            parts.any { it.kind == AlarmStatusKind.PROCESSED } -> AlarmStatusKind.PROCESSED
            parts.any { it.kind == AlarmStatusKind.PAST } -> AlarmStatusKind.PAST
            else -> AlarmStatusKind.UNUSED
        }
        return AlarmStatusDisplay(kind, parts, mutationReason)
    }

    private fun evaluatePlan(
        initial: List<AlarmReservationPlan>,
        snapshot: AlarmStatusSnapshot,
        now: Long,
        permissions: AlarmStatusPermissions,
        cutoverDone: Boolean,
        type: String
    ): AlarmStatusPart {
        // No expected plan of this type, or more than one, gives CHECK with reason STATE.
        val required = initial.singleOrNull { it.reminderType == type }
            ?: return AlarmStatusPart(type, AlarmStatusKind.CHECK, AlarmStatusReason.STATE)
        val active = snapshot.plans.filter { AlarmPlanPolicy.matches(it, required) }
        val plan = active.singleOrNull()
        // For a trigger time in the past, permissions are not checked. A plan skipped as past
        // gives PAST, and an installed or installing plan that is not yet claimed gives DUE at the
        // expected time. Otherwise the part is PAST, or CHECK when several stored plans match.
        if (required.triggerAtMillis <= now) {
            return when {
                plan?.state == "CANCELLED" && plan.lastError == "SKIPPED_PAST" -> AlarmStatusPart(
                    type, AlarmStatusKind.PAST)
                plan != null && !plan.cancelRequested && !plan.deliveryClaimed &&
                    (plan.state == "APPLIED" || plan.state == "PENDING" &&
                        plan.lastError == "OS_INSTALLING") -> AlarmStatusPart(
                    type, AlarmStatusKind.DUE, atMillis = required.triggerAtMillis)
                else -> {
                    val kind = if (active.size <= 1) AlarmStatusKind.PAST else AlarmStatusKind.CHECK
                    AlarmStatusPart(type, kind, if (active.size > 1) AlarmStatusReason.STATE
                        else AlarmStatusReason.NONE)
                }
            }
        }

        // A denied notification permission outranks a denied exact-alarm permission, and an
        // unknown (null) value for either gives STATE. The channel check reads dayBlocked for
        // day_before and alarmBlocked for the other types.
        val deliveryReason = when {
            permissions.notifications == false -> AlarmStatusReason.NOTIFICATIONS
            permissions.exact == false -> AlarmStatusReason.EXACT
            permissions.notifications == null || permissions.exact == null -> AlarmStatusReason.STATE
            (if (type == "day_before") permissions.dayBlocked
                else permissions.alarmBlocked) -> AlarmStatusReason.CHANNEL
            else -> AlarmStatusReason.NONE
        }
        if (deliveryReason != AlarmStatusReason.NONE)
            return AlarmStatusPart(type, AlarmStatusKind.CHECK, deliveryReason)
        // A future reminder needs exactly one matching plan, since singleOrNull is null for zero
        // or several, and that plan must not be cancel-requested or claimed.
        if (plan == null || plan.cancelRequested || plan.deliveryClaimed)
            return AlarmStatusPart(type, AlarmStatusKind.CHECK, AlarmStatusReason.STATE)
        // FAILED maps lastError to PERMISSION, CANCEL or SCHEDULE. An APPLIED plan is confirmed
        // only once cutover is done, and any other state gives CHECK.
        return when (plan.state) {
            "FAILED" -> AlarmStatusPart(type, AlarmStatusKind.FAILED, when (plan.lastError) {
                "OS_PERMISSION_DENIED", "NOTIFICATIONS_UNAVAILABLE",
                "EXACT_ALARM_PERMISSION_MISSING" -> AlarmStatusReason.PERMISSION
                "OS_CANCEL_FAILED" -> AlarmStatusReason.CANCEL
                else -> AlarmStatusReason.SCHEDULE
            })
            "PENDING" -> AlarmStatusPart(type, AlarmStatusKind.PENDING,
                atMillis = plan.triggerAtMillis)
            "APPLIED" -> AlarmStatusPart(
                type,
                if (cutoverDone) AlarmStatusKind.APPLIED else AlarmStatusKind.CHECK,
                if (cutoverDone) AlarmStatusReason.NONE else AlarmStatusReason.STATE,
                plan.triggerAtMillis)
            else -> AlarmStatusPart(type, AlarmStatusKind.CHECK, AlarmStatusReason.STATE)
        }
    }
}
