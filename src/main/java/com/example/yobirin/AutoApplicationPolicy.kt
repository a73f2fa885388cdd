/*
 * Decides whether a detected calendar change may be applied automatically by running ordered
 * checks, where the first failing check sets the returned disposition and reason. gate handles
 * package support, follow state, read permission and the two consents. evaluate then checks the
 * candidate item, scope, job, a fresh comparison, timing, snooze, pending deliveries and OS
 * settlement, and finally the stored stability streak. Only a run that passes every check returns
 * ELIGIBLE with a binding. The object holds no state of its own: everything comes from the
 * context, the previous observation and the time passed in.
 */
package com.example.yobirin

object AutoApplicationPolicy {
    /**
     * Plans due within this window of the current time count as near delivery.
     */
    const val NEAR_DELIVERY_MILLIS = 120_000L

    /**
     * Used for every early exit; only the final ELIGIBLE result in evaluate builds its decision
     * directly so it can attach a binding.
     */
    fun decision(
        disposition: AutoApplicationDisposition,
        reason: AutoApplicationReason
    ) = AutoApplicationDecision(disposition = disposition, reason = reason)

    /**
     * Returns null when all prerequisites hold, otherwise the first failing decision. A missing or
     * disabled follow or read consent is FORBIDDEN, while a missing or disabled application
     * consent asks for user confirmation instead.
     */
    fun gate(context: AutoEligibilityContext): AutoApplicationDecision? {
        if (!CalendarFollowBuildPolicy.supported(context.packageName))
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.PACKAGE_FORBIDDEN
            )
        val follow = context.follow?.takeIf { it.enabled } ?: return decision(
            AutoApplicationDisposition.FORBIDDEN,
            AutoApplicationReason.FOLLOW_OFF
        )
        if (!context.permission)
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.READ_PERMISSION_MISSING
            )
        val read = context.readConsent?.takeIf { it.enabled } ?: return decision(
            AutoApplicationDisposition.FORBIDDEN,
            AutoApplicationReason.READ_CONSENT_MISSING
        )
        // Read consent must carry id 0 and the current follow generation; for example, a consent
        // recorded under generation 3 while follow is at 4 is rejected as changed.
        if (
            read.id != 0 ||
                read.followGeneration != follow.generation
        ) {
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.CONSENT_GENERATION_CHANGED
            )
        }
        val application = context.applicationConsent ?: return decision(
            AutoApplicationDisposition.USER_CONFIRMATION,
            AutoApplicationReason.APPLICATION_CONSENT_REQUIRED
        )
        if (!application.enabled)
            return decision(
                AutoApplicationDisposition.USER_CONFIRMATION,
                AutoApplicationReason.APPLICATION_CONSENT_REQUIRED
            )
        // Application consent must carry id 1 and match the follow generation, so a stale
        // application consent is forbidden rather than sent to the user.
        if (
            application.id != 1 ||
                application.followGeneration != follow.generation
        ) {
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.CONSENT_GENERATION_CHANGED
            )
        }
        return null
    }

    /**
     * Decides whether a detected calendar change may be applied automatically.
     */
    fun evaluate(
        context: AutoEligibilityContext,
        item: ManualCalendarItem,
        proof: CalendarIdentityObservation?,
        previous: CalendarStableObservation?,
        time: AutoObservationTime
    ): AutoApplicationDecision {
        // Gate runs first, so consent and permission failures outrank every later reason.
        gate(context)?.let { return it }
        // The item must belong to the same registration, and its before snapshot must equal what
        // ManualCalendarPolicy.before now derives from the event; otherwise the event moved on
        // since the item was built.
        if (
            context.event.registrationId != item.registrationId ||
                item.before != ManualCalendarPolicy.before(context.event)
        ) {
            return reobserve(AutoApplicationReason.CONTEXT_CHANGED)
        }
        if (context.duplicateSource)
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.IDENTITY_FORBIDDEN
            )
        // Only UPDATED items go on; other non-deferred kinds end as NO_CHANGE.
        when (item.kind) {
            // Held reasons are sorted three ways: baseline and scope problems need the user,
            // transient source, read, update or ringing states re-observe, and past time or any
            // unlisted reason is forbidden.
            NameTimeChangeKind.DEFERRED ->
                return when (item.reason) {
                    "BASELINE_MISSING",
                    "BASELINE_INVALID",
                    "REQUIRED_ID_MISSING" ->
                        decision(
                            AutoApplicationDisposition.USER_CONFIRMATION,
                            AutoApplicationReason.BASELINE_REQUIRED
                        )
                    "SOURCE_UNKNOWN", "PERMISSION_DENIED", "EMPTY" ->
                        reobserve(AutoApplicationReason.SOURCE_UNAVAILABLE)
                    "READ_FAILED", "READS_CHANGED", "NULL_CURSOR" ->
                        reobserve(AutoApplicationReason.READ_FAILED)
                    "SCOPE_UNCERTAIN" ->
                        decision(
                            AutoApplicationDisposition.USER_CONFIRMATION,
                            AutoApplicationReason.SCOPE_CONFIRMATION_REQUIRED
                        )
                    "UNFINISHED_UPDATE" ->
                        reobserve(AutoApplicationReason.UNFINISHED_UPDATE)
                    "PAST_TIME" ->
                        decision(
                            AutoApplicationDisposition.FORBIDDEN,
                            AutoApplicationReason.PAST_TIME
                        )
                    "RINGING" -> reobserve(AutoApplicationReason.RINGING)
                    else ->
                        decision(
                            AutoApplicationDisposition.FORBIDDEN,
                            AutoApplicationReason.IDENTITY_FORBIDDEN
                        )
                }
            NameTimeChangeKind.UPDATED -> Unit
            else ->
                return decision(
                    AutoApplicationDisposition.FORBIDDEN,
                    AutoApplicationReason.NO_CHANGE
                )
        }
        val scope = context.scope
        // Auto application only proceeds on a scope that exists, is still UNVERIFIED, has no
        // approved profile version and no invalidation reason; anything else goes to the user.
        if (
            scope == null ||
                scope.state != "UNVERIFIED" ||
                scope.approvedProfileVersion != null ||
                scope.invalidationReason != null
        ) {
            return decision(
                AutoApplicationDisposition.USER_CONFIRMATION,
                AutoApplicationReason.SCOPE_CONFIRMATION_REQUIRED
            )
        }
        // No job passes; a job present must be COMPLETE or NEEDS_REEVALUATION.
        context.job?.let { job ->
            if (job.state !in setOf("COMPLETE", "NEEDS_REEVALUATION")) {
                return reobserve(AutoApplicationReason.UNFINISHED_UPDATE)
            }
        }
        // Without an identity observation there is nothing to re-check, so it counts as a read
        // failure.
        val identity = proof
            ?: return reobserve(AutoApplicationReason.READ_FAILED)
        // Recomputes the change at the current wall time, passing the same identity as both reads;
        // the result must still be UPDATED with the same after value as the item, or the identity
        // is forbidden.
        val fresh = ManualCalendarPolicy.compare(
            context.event,
            context.baseline,
            context.head,
            scope,
            identity,
            identity,
            time.wallMillis
        )
        if (
            fresh.kind != NameTimeChangeKind.UPDATED ||
                fresh.after != item.after
        ) {
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.IDENTITY_FORBIDDEN
            )
        }
        if (context.event.alarmProgress == "RINGING") {
            return reobserve(AutoApplicationReason.RINGING)
        }
        // A null after means the item has no target to apply.
        val draft =
            item.after ?: return reobserve(AutoApplicationReason.CONTEXT_CHANGED)
        // A begin equal to the current time already counts as past: begin 1000 at wall 1000 gives
        // PAST_TIME.
        if (draft.beginMillis <= time.wallMillis)
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.PAST_TIME
            )
        val planned = CalendarUpdatePreparationPolicy.plannedRevision(
            context.event,
            draft
        ) ?: return decision(
            AutoApplicationDisposition.FORBIDDEN,
            AutoApplicationReason.INVALID_VERSION
        )
        // No Long value exceeds Long.MAX_VALUE, so a head already at that content version is
        // refused as invalid.
        if (context.head?.contentVersion == Long.MAX_VALUE)
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.INVALID_VERSION
            )
        // A snoozed event needs snooze enabled and a snooze time strictly between now and the new
        // begin; at now 1000, snooze 5000 and begin 4000, the snooze would fall after the new
        // start, so the user must confirm.
        if (
            context.event.alarmProgress == "SNOOZED" &&
                (
                    !context.snoozeEnabled ||
                        context.event.snoozeAtMillis <= time.wallMillis ||
                        context.event.snoozeAtMillis >= draft.beginMillis
                    )
        ) {
            return decision(
                AutoApplicationDisposition.USER_CONFIRMATION,
                AutoApplicationReason.INVALID_SNOOZE
            )
        }
        // Any exception while building the database intent is reported as INVALID_VERSION; the
        // intent's plans are used by the near-delivery check below.
        val intent = try {
            CalendarDbIntentPolicy.build(
                context.event,
                draft,
                planned,
                time.wallMillis,
                context.snoozeEnabled
            )
        } catch (_: Exception) {
            return decision(
                AutoApplicationDisposition.FORBIDDEN,
                AutoApplicationReason.INVALID_VERSION
            )
        }
        // A plan that is neither cancelled nor cancel-requested blocks the run if the OS is
        // installing it, if it is APPLIED, unclaimed and already due, or if it is claimed with an
        // undelivered day-before reminder, or claimed as a thirty-minute or snooze reminder while
        // the event is not ringing.
        if (
            context.plans.any { plan ->
                !plan.cancelRequested &&
                    plan.state != "CANCELLED" &&
                    (
                        plan.lastError == "OS_INSTALLING" ||
                            (
                                !plan.deliveryClaimed &&
                                    plan.state == "APPLIED" &&
                                    plan.triggerAtMillis <= time.wallMillis
                                ) ||
                            (
                                plan.deliveryClaimed &&
                                    (
                                        (
                                            plan.reminderType == "day_before" &&
                                                !context.event.dayBeforeDelivered
                                            ) ||
                                            (
                                                plan.reminderType in
                                                    setOf(
                                                        "thirty_minutes",
                                                        "snooze"
                                                    ) &&
                                                    context.event.alarmProgress !=
                                                    "RINGING"
                                                )
                                        )
                                )
                    )
            }
        ) {
            return reobserve(AutoApplicationReason.DELIVERY_IN_PROGRESS)
        }
        // Live unclaimed existing plans and the intent's new plans are checked together. With now
        // at 10000, a trigger at 130000 is exactly 120000 away and counts as near, 130001 does
        // not, and a trigger at or before now is excluded by the strict comparison.
        if (
            (
                context.plans.filter {
                    !it.cancelRequested && !it.deliveryClaimed &&
                        it.state != "CANCELLED"
                } + intent.plans
                ).any {
                    it.triggerAtMillis > time.wallMillis &&
                        it.triggerAtMillis - time.wallMillis <=
                        NEAR_DELIVERY_MILLIS
                }
        ) {
            return reobserve(AutoApplicationReason.NEAR_DELIVERY)
        }
        // A null cutover fails this check because null is not in the set. Any non-null settlement
        // reason also defers the run.
        if (
            context.cutover?.state !in
                setOf(
                    "NEW_READY",
                    "COMPLETE"
                ) ||
                CalendarOsSettlement.reason(
                    context.event,
                    context.plans,
                    context.cleanupPending,
                    time.wallMillis,
                    context.snoozeEnabled
                ) != null
        ) {
            return reobserve(AutoApplicationReason.OS_NOT_SETTLED)
        }
        val observation = previous
            ?: return reobserve(
                AutoApplicationReason.FIRST_OR_CHANGED_OBSERVATION
            )
        // A fingerprint that frame cannot parse is treated like having no previous observation.
        val streak = AutoStableObservationPolicy.frame(
            observation.candidateFingerprint
        ) ?: return reobserve(
            AutoApplicationReason.FIRST_OR_CHANGED_OBSERVATION
        )
        // Every recorded field must match the current run, and any mismatch restarts the stability
        // streak. The non-null assertions on read consent and follow hold because gate would have
        // returned otherwise.
        if (
            observation.registrationId != context.event.registrationId ||
                observation.status != "UPDATED" ||
                streak.fingerprint !=
                AutoEvidenceFingerprint.context(context, draft, identity) ||
                streak.boot != time.boot ||
                observation.registrationFingerprint !=
                CalendarUpdateFingerprint.registration(context.event) ||
                observation.consentGeneration != context.readConsent!!.generation ||
                observation.followGeneration != context.follow!!.generation ||
                observation.scopeEpoch != scope.epoch
        ) {
            return reobserve(
                AutoApplicationReason.FIRST_OR_CHANGED_OBSERVATION
            )
        }
        // Either clock running backwards, or either gap exceeding MAX_AGE_MILLIS, makes the stored
        // observation stale; both the elapsed and the wall clocks are checked.
        if (
            time.elapsedMillis < streak.last ||
                time.wallMillis < observation.lastSeenMillis ||
                time.elapsedMillis - streak.last > AutoStableObservationPolicy.MAX_AGE_MILLIS ||
                time.wallMillis - observation.lastSeenMillis > AutoStableObservationPolicy.MAX_AGE_MILLIS
        ) {
            return reobserve(AutoApplicationReason.STALE_OBSERVATION)
        }
        // The streak must be flagged stable and span at least WAIT_MILLIS; a single sighting,
        // where last equals first, never qualifies whatever WAIT_MILLIS is.
        if (
            !observation.stable ||
                streak.last - streak.first <
                AutoStableObservationPolicy.WAIT_MILLIS ||
                streak.last == streak.first
        ) {
            return reobserve(AutoApplicationReason.WAITING_STABILITY)
        }
        // The binding records the registration, generations, revision, content version, scope
        // epoch, and the elapsed time and boot at which eligibility was decided. Application
        // consent is non-null here because gate returns early when it is absent.
        return AutoApplicationDecision(
            disposition = AutoApplicationDisposition.ELIGIBLE,
            reason = AutoApplicationReason.ISOLATED_GOOGLE_SINGLE_ALLOWED,
            binding = AutoApplicationBinding(
                registrationId = context.event.registrationId,
                contextFingerprint = streak.fingerprint,
                followGeneration = context.follow.generation,
                readConsentGeneration = context.readConsent.generation,
                applicationConsentGeneration = context.applicationConsent!!.generation,
                scheduleRevision = context.event.scheduleRevision,
                contentVersion = context.head?.contentVersion,
                scopeEpoch = scope.epoch,
                decidedElapsedMillis = time.elapsedMillis,
                boot = time.boot
            )
        )
    }

    private fun reobserve(reason: AutoApplicationReason) =
        decision(AutoApplicationDisposition.REOBSERVE, reason)
}
