/*
 * Keeps alarm reservation plans stored in a Room database in step with reservations installed
 * through AlarmOs. reconcile first inserts, in one transaction, the plans AlarmPlanPolicy wants
 * and restores a claimed delivery for ringing events. Then, plan by plan and outside a
 * transaction, it installs, leaves or cancels OS reservations, and finally settles legacy cleanups
 * and each event's cutover stage. Plan writes are compare-and-set against the row as last read, so
 * a plan changed meanwhile is skipped rather than overwritten. acknowledgeInterruptedDelivery
 * marks a delivered plan as installed.
 */
package com.example.yobirin

import androidx.room.withTransaction
import java.util.concurrent.CancellationException

class AlarmPlanExecutor(
    private val database: RegisteredEventDatabase,
    private val os: AlarmOs,
    private val now: () -> Long = System::currentTimeMillis,
    private val snoozeEnabled: () -> Boolean = { true }
) {
    private val dao = database.registeredEventDao()

    // Returns with no change unless every check below passes; all reads and writes share one
    // transaction, so the plan cannot change between the checks and the update.
    suspend fun acknowledgeInterruptedDelivery(message: AlarmMessage.Reminder) {
        database.withTransaction {
            val plan = dao.getReservationPlan(message.planId) ?: return@withTransaction
            val event = dao.getByRegistrationId(message.registrationId) ?: return@withTransaction
            // reconcile sets PENDING with OS_INSTALLING just before os.schedule and APPLIED
            // afterwards, so a delivered reminder can find the plan in between.
            val installedOrInstalling =
                plan.state == "APPLIED" ||
                    (plan.state == "PENDING" && plan.lastError == "OS_INSTALLING")
            if (!installedOrInstalling || plan.cancelRequested || plan.deliveryClaimed) return@withTransaction
            // The message must describe exactly this plan, so a message from an older revision or
            // trigger time is ignored.
            if (message.registrationId != plan.registrationId || message.type != plan.reminderType ||
                message.revision != plan.scheduleRevision || message.triggerAtMillis != plan.triggerAtMillis
            ) return@withTransaction
            // Only a trigger time at or before now counts as delivered, and an expired event gets
            // nothing.
            if (plan.triggerAtMillis > now() || event.expiresAtMillis <= now()) return@withTransaction
            if (AlarmPlanPolicy.wanted(event, snoozeEnabled()).none { AlarmPlanPolicy.matches(plan, it) }) {
                return@withTransaction
            }
            // Once the row is APPLIED with no error, the later APPLIED write in reconcile, which
            // expects the installing row, matches nothing.
            dao.recordOsResult(plan.planId, "APPLIED", null)
            dao.recordCutover(event.registrationId, "NEW_READY")
        }
    }

    suspend fun reconcile(
        afterBoot: Boolean = false,
        registrationIds: Set<String>? = null,
        skipAcknowledged: Boolean = false
    ) {
        fun selected(registrationId: String) = registrationIds == null || registrationId in registrationIds

        database.withTransaction {
            val events = dao.getAll().filter { selected(it.registrationId) }
            events.forEach { event ->
                dao.insertCutoverIfMissing(AlarmCutover(event.registrationId))
                // existing is read before the insert below, so the ringing checks further down see
                // only plans present before this insert.
                val existing = dao.getReservationPlans(event.registrationId)
                dao.insertReservationPlans(AlarmPlanPolicy.wanted(event, snoozeEnabled()).filter {
                    existing.none { plan -> AlarmPlanPolicy.matches(plan, it) }
                })
                // Only an enabled, timed, unexpired event whose alarm is ringing needs a recovered
                // delivery.
                if (!event.isEnabled || !event.alarmEnabled || event.isAllDay ||
                    event.alarmProgress != "RINGING" || event.expiresAtMillis <= now()
                ) {
                    return@forEach
                }
                // An alarm that is already ringing keeps its claimed delivery plan.
                val hasClaim = existing.any {
                    it.scheduleRevision == event.scheduleRevision && it.deliveryClaimed && !it.cancelRequested
                }
                if (hasClaim) return@forEach
                // Only ringing reminder types at the current revision can carry the recovered
                // delivery.
                val candidates = existing.filter {
                    it.scheduleRevision == event.scheduleRevision &&
                        it.reminderType in setOf("thirty_minutes", "snooze")
                }
                // Exactly one non-cancelled candidate is adopted; two or more candidates, or a
                // single cancelled one, leave the event unchanged.
                val plan = candidates.singleOrNull()?.takeIf {
                    !it.cancelRequested && it.state != "CANCELLED"
                }
                if (plan != null) {
                    dao.recordOsResult(plan.planId, "APPLIED", "RECOVERED_RINGING")
                    // A claim that does not update exactly one row throws and fails the whole
                    // transaction.
                    check(dao.claimAppliedDelivery(plan.planId) == 1)
                } else if (candidates.isEmpty()) {
                    // With no candidate, a claimed APPLIED plan is created; for beginMillis
                    // 5,400,000 its trigger is 5,400,000 − 1,800,000 = 3,600,000.
                    dao.insertReservationPlans(listOf(AlarmReservationPlan(
                        registrationId = event.registrationId,
                        reminderType = "thirty_minutes",
                        scheduleRevision = event.scheduleRevision,
                        triggerAtMillis = event.beginMillis - 30 * 60 * 1000L,
                        state = "APPLIED",
                        deliveryClaimed = true,
                        lastError = "RECOVERED_RINGING"
                    )))
                }
            }
        }

        // Plans run earliest trigger first and are re-read by id, since an earlier step or another
        // caller may have changed them since the list was taken.
        dao.getAllReservationPlans().filter { selected(it.registrationId) }.sortedBy { it.triggerAtMillis }.forEach { listed ->
            val plan = dao.getReservationPlan(listed.planId) ?: return@forEach
            val event = dao.getByRegistrationId(plan.registrationId)
            val wanted = event?.let { AlarmPlanPolicy.wanted(it, snoozeEnabled()) }.orEmpty()
            // A ringing event's claimed reminder at the current revision is neither rescheduled
            // nor cancelled.
            val alreadyDelivered = event?.isEnabled == true && event.alarmEnabled &&
                event.alarmProgress == "RINGING" && event.scheduleRevision == plan.scheduleRevision &&
                event.expiresAtMillis > now() && plan.deliveryClaimed && plan.reminderType in
                setOf("thirty_minutes", "snooze") && !plan.cancelRequested
            if (alreadyDelivered) return@forEach
            val current = !plan.cancelRequested && event != null && event.expiresAtMillis > now() &&
                wanted.any { AlarmPlanPolicy.matches(plan, it) }
            // A plan that is unwanted, claimed or already due is never installed; it is either
            // left alone in the two cases below or cancelled.
            if (!current || plan.deliveryClaimed || plan.triggerAtMillis <= now()) {
                // Outside a boot, an installed or installing plan that is still wanted is left alone.
                if (!afterBoot && !plan.cancelRequested && event != null && event.expiresAtMillis > now() &&
                    plan.state == "APPLIED" && !plan.deliveryClaimed && wanted.any { AlarmPlanPolicy.matches(plan, it) }
                ) {
                    return@forEach
                }
                if (!afterBoot && plan.state == "PENDING" && plan.lastError == "OS_INSTALLING" &&
                    !plan.cancelRequested && event != null && event.expiresAtMillis > now() &&
                    wanted.any { AlarmPlanPolicy.matches(plan, it) }
                ) {
                    return@forEach
                }
                // SKIPPED_PAST marks a wanted, unclaimed plan whose time has passed; other
                // cancellations record no reason.
                cancel(plan, "SKIPPED_PAST".takeIf {
                    !plan.deliveryClaimed && plan.triggerAtMillis <= now() &&
                        wanted.any { AlarmPlanPolicy.matches(plan, it) }
                })
                return@forEach
            }
            // With skipAcknowledged outside a boot, APPLIED plans are left as they are; after a
            // boot they are installed again.
            if (plan.state == "CANCELLED" || plan.cancelRequested ||
                (skipAcknowledged && !afterBoot && plan.state == "APPLIED")
            ) return@forEach
            try {
                // The plan is marked as installing first; if the row changed since it was read,
                // this write matches nothing and the plan is skipped.
                if (!saveOsResult(plan, "PENDING", "OS_INSTALLING")) return@forEach
                os.schedule(plan)
                val latestEvent = dao.getByRegistrationId(plan.registrationId)
                val latestWanted = latestEvent?.let { AlarmPlanPolicy.wanted(it, snoozeEnabled()) }.orEmpty()
                // The event may have changed while the OS reservation was being installed.
                if (latestEvent == null || latestWanted.none { AlarmPlanPolicy.matches(plan, it) }) {
                    dao.getReservationPlan(plan.planId)?.let { cancel(it) }
                    return@forEach
                }
                // The copy mirrors the row written before os.schedule, so the final
                // compare-and-set expects exactly that row.
                saveOsResult(plan.copy(state = "PENDING", lastError = "OS_INSTALLING"), "APPLIED", null)
            } catch (e: Exception) {
                // Coroutine cancellation is rethrown rather than recorded as an OS failure.
                if (e is CancellationException) throw e
                val installing = plan.copy(state = "PENDING", lastError = "OS_INSTALLING")
                // Outside a boot, an APPLIED, already due plan that the OS rejects with
                // TriggerNoLongerFuture is recorded as APPLIED again instead of FAILED.
                if (!afterBoot && plan.state == "APPLIED" &&
                    plan.triggerAtMillis <= now() &&
                    e is IllegalStateException && e.message == "TriggerNoLongerFuture"
                ) {
                    saveOsResult(installing, "APPLIED", null)
                } else {
                    saveOsResult(installing, "FAILED", AlarmOsFailure.reason(e, true))
                }
            }
        }
        // Records NEW_READY for each selected event, with an error when a plan failed and has no
        // cancel request; the last loop then records the final stage.
        dao.getAll().filter { selected(it.registrationId) }.forEach { event ->
            val failed = dao.getReservationPlans(event.registrationId).any {
                it.state == "FAILED" && !it.cancelRequested
            }
            dao.recordCutover(event.registrationId, "NEW_READY", "OS_RESERVATION_FAILED".takeIf { failed })
        }
        val unfinished = dao.getUnfinishedLegacyCleanup().filter { selected(it.registrationId) }
        unfinished.forEach { cleanup ->
            try {
                val currentEvent = dao.getByIdentity(cleanup.calendarId, cleanup.eventId, cleanup.beginMillis)
                // The legacy reservation counts as invalidated only when the flag is set and no
                // other registration now owns the same calendar, event and begin time.
                os.cancelLegacy(cleanup.copy(
                    invalidated = cleanup.invalidated &&
                        (currentEvent == null || currentEvent.registrationId == cleanup.registrationId)
                ))
                dao.acknowledgeLegacyCleanup(
                    cleanup.registrationId,
                    cleanup.calendarId,
                    cleanup.eventId,
                    cleanup.beginMillis,
                    cleanup.state,
                    cleanup.invalidated
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // The failure is stored, as the exception's class name, only if the cleanup state
                // is still the one read.
                dao.compareAndSetCleanupState(cleanup.registrationId, cleanup.calendarId, cleanup.eventId, cleanup.beginMillis, cleanup.state, "FAILED", e.javaClass.simpleName)
            }
        }
        dao.getAll().filter { selected(it.registrationId) }.forEach { event ->
            val hasUnfinishedPlan = dao.getReservationPlans(event.registrationId).any {
                it.state !in setOf("APPLIED", "CANCELLED")
            }
            val hasCleanup = dao.getUnfinishedLegacyCleanup().any { it.registrationId == event.registrationId }
            // Unfinished plans outrank cleanup: plans APPLIED and FAILED give NEW_READY with
            // OS_RESERVATION_UNFINISHED, even with a cleanup pending.
            val nextStage = when {
                hasUnfinishedPlan -> "NEW_READY"
                hasCleanup -> "CLEANUP_PENDING"
                else -> "COMPLETE"
            }
            dao.recordCutover(
                event.registrationId,
                nextStage,
                "OS_RESERVATION_UNFINISHED".takeIf { hasUnfinishedPlan }
            )
        }
    }

    // Updates the row only if its state, cancelRequested, deliveryClaimed and lastError still
    // equal those in plan; true only when exactly one row changed.
    private suspend fun saveOsResult(plan: AlarmReservationPlan, state: String, error: String?): Boolean =
        dao.compareAndSetOsResult(
            plan.planId,
            plan.state,
            plan.cancelRequested,
            plan.deliveryClaimed,
            plan.lastError,
            state,
            error
        ) == 1

    // Moves the plan to CANCEL_PENDING before os.cancel and to CANCELLED or FAILED afterwards, so
    // an interrupted cancel leaves CANCEL_PENDING behind.
    private suspend fun cancel(plan: AlarmReservationPlan, reason: String? = null) {
        if (plan.state == "CANCELLED") return
        if (dao.compareAndSetPlanState(plan.planId, plan.state, "CANCEL_PENDING", null) != 1) return
        // Re-read so the closing compare-and-set expects the CANCEL_PENDING row.
        val cancelStarted = dao.getReservationPlan(plan.planId) ?: return
        try {
            os.cancel(plan)
            saveOsResult(cancelStarted, "CANCELLED", reason)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            saveOsResult(cancelStarted, "FAILED", AlarmOsFailure.reason(e, false))
        }
    }
}
