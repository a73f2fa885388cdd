package com.example.yobirin

private suspend fun CalendarAutoApplication.commitAutoApplication(
    binding: AutoApplicationBinding,
    executionConsent: CalendarAutoConsent,
    snapshot: AutoEligibilityContext,
    item: ManualCalendarItem,
    proof: CalendarIdentityObservation?
): CalendarUpdateJob {
    // Context and consent are reloaded at commit time, so anything changed since the snapshot
    // holds the run instead of applying.
    val current = AutoEligibilityContext.load(
        db, binding.registrationId, packageName, permission(), snoozeEnabled()
    ) ?: throw CalendarApplicationHold("REGISTRATION_MISSING")
    val currentConsent = db.calendarAutoDao().executionConsent()
    // The consent row must be unchanged from the one read earlier, not merely still allowed.
    if (currentConsent != executionConsent || !AutoExecutionPolicy.consentAllowed(currentConsent, current.follow)) {
        throw CalendarApplicationHold("EXECUTION_CONSENT_CHANGED")
    }
    AutoApplicationPolicy.gate(current)?.let { throw CalendarApplicationHold(it.reason.name) }
    // Any difference from the earlier snapshot holds, even one the gate would accept.
    if (current != snapshot) throw CalendarApplicationHold("CONTEXT_CHANGED")
    AutoExecutionPolicy.hold(current.event)?.let { throw CalendarApplicationHold(it) }
    val observation = db.calendarAutoDao().observation(binding.registrationId)
    val eligibility = AutoApplicationPolicy.evaluate(
        current, item, proof, observation, time()
    )
    val eligibleBinding = eligibility.binding
        ?.takeIf { eligibility.disposition == AutoApplicationDisposition.ELIGIBLE }
        ?: throw CalendarApplicationHold(eligibility.reason.name)
    // The binding passed in must still match what eligibility produces now.
    if (!AutoExecutionPolicy.sameBinding(binding, eligibleBinding, time())) {
        throw CalendarApplicationHold("STALE_BINDING")
    }
    val proposed = item.after ?: error("Required value was null.")
    // A changed time range needs the OS reservation permission as well
    val reservationNeeded = proposed.beginMillis != current.event.beginMillis ||
        proposed.endMillis != current.event.endMillis
    if (reservationNeeded && !reservationPermission()) throw CalendarApplicationHold("OS_PERMISSION_MISSING")
    // Eligibility may run with a null proof, but committing requires one.
    val checkedProof = proof ?: error("Required value was null.")
    val assessment = GoogleSingleIdentityEvaluator.evaluate(
        current.event, current.baseline, checkedProof, checkedProof, GoogleProfile.READER_TRIAL_ONLY,
        ScopeObservation.NO_DISCONTINUITY_OBSERVED, current.head
    )
    val job = CalendarApplicationCore.commitUnderGate(
        db, current.event, current.follow ?: error("Required value was null."),
        current.job, assessment, checkedProof, checkedProof, time().wallMillis, current.snoozeEnabled
    )
    // Permissions are checked again after the commit, so a revocation during it still ends in a
    // hold, not an APPLIED observation.
    if (!permission() || (reservationNeeded && !reservationPermission())) {
        throw CalendarApplicationHold("PERMISSION_CHANGED")
    }
    // Only an existing observation row is updated; none is created here.
    db.calendarAutoDao().observation(binding.registrationId)?.copy(
        issueLevel = null,
        outcome = "APPLIED",
        detail = if (reservationNeeded) "AUTO_DB_COMMITTED" else "AUTO_COMPLETE",
        hidden = false
    )?.let { db.calendarAutoDao().putObservation(it) }
    return job
}
