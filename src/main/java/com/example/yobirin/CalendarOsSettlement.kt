/*
 * Decides whether an event's alarm reservations have settled with the OS, returning null when they
 * have and a reason code when they have not. A pending cleanup wins outright. Otherwise each
 * wanted plan needs exactly one ready match, and each plan that is not wanted must be cancelled.
 * The first problem found is the one returned.
 */
package com.example.yobirin

object CalendarOsSettlement {
    private fun isFixed(error: String?): Boolean = error in setOf(
        "OS_PERMISSION_DENIED", "EXACT_ALARM_PERMISSION_MISSING", "NOTIFICATIONS_UNAVAILABLE",
        "TRIGGER_NO_LONGER_FUTURE", "OS_SCHEDULE_FAILED", "OS_CANCEL_FAILED"
    )
    /**
     * A recorded error passes through only if it is one of the fixed codes; null or any other text
     * becomes the fallback. The !! holds because the set contains no null.
     */
    private fun fixedError(error: String?, fallback: String): String =
        if (isFixed(error)) error!! else fallback

    fun reason(
        event: RegisteredEvent?,
        plans: List<AlarmReservationPlan>,
        cleanupPending: Boolean,
        now: Long,
        snoozeEnabled: Boolean
    ): String? {
        if (cleanupPending) return "LEGACY_CLEANUP_PENDING"
        // An absent or expired event wants no plans, so every plan must then be CANCELLED, since
        // the ringing exemption below also needs an unexpired event.
        val wanted = event
            ?.takeIf { it.expiresAtMillis > now }
            ?.let { AlarmPlanPolicy.wanted(it, snoozeEnabled) }
            .orEmpty()
        wanted.forEach { want ->
            val matches = plans.filter { AlarmPlanPolicy.matches(it, want) }
            if (matches.size != 1) return "RESERVATION_MISSING_OR_AMBIGUOUS"
            val current = matches.single()
            val applied = current.state == "APPLIED" && !current.cancelRequested
            // A cancelled plan still counts as settled when it was skipped for being past. For
            // example, trigger 1000 with now 1000 passes, while trigger 1001 does not.
            val skippedPast = current.state == "CANCELLED" &&
                current.triggerAtMillis <= now &&
                current.lastError == "SKIPPED_PAST"
            if (!applied && !skippedPast) {
                return fixedError(current.lastError, "RESERVATION_NOT_READY")
            }
        }
        plans.forEach { plan ->
            val desired = wanted.any { AlarmPlanPolicy.matches(plan, it) }
            // A plan that is ringing for the event's current registration and revision may stay
            // applied even when it is no longer wanted.
            val currentRinging = event != null &&
                event.isEnabled &&
                event.alarmEnabled &&
                event.alarmProgress == "RINGING" &&
                event.expiresAtMillis > now &&
                plan.registrationId == event.registrationId &&
                plan.scheduleRevision == event.scheduleRevision &&
                plan.state == "APPLIED" &&
                plan.deliveryClaimed &&
                !plan.cancelRequested &&
                plan.reminderType in setOf(
                    "thirty_minutes",
                    "snooze"
                )
            if (!desired && !currentRinging && plan.state != "CANCELLED") {
                return fixedError(plan.lastError, "OLD_CANCELLATION_PENDING")
            }
        }
        return null
    }
}
