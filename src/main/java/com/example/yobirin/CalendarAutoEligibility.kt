/*
 * Decides whether an automatic calendar change may be applied to one registration. evaluate loads
 * an eligibility context in a transaction, reads the calendar candidate outside any transaction,
 * then reloads the context in a second transaction and compares the two before asking
 * AutoApplicationPolicy for a decision. A stored observation is reused only when its fingerprint
 * matches the current evidence; otherwise it is cleared. revalidate checks an earlier binding's
 * boot and age, reruns evaluate, and accepts only a result that matches the original binding.
 */
package com.example.yobirin

import androidx.room.withTransaction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class CalendarAutoEligibility(
  private val db: RegisteredEventDatabase,
  private val packageName: String,
  private val read: (RegisteredEvent) -> CalendarIdentityObservation,
  private val permission: () -> Boolean,
  private val time: () -> AutoObservationTime,
  private val snoozeEnabled: () -> Boolean = { true },
) {
  // Construction fails for package names the build policy does not support.
  init { require(CalendarFollowBuildPolicy.supported(packageName)) }

  // A binding is only honoured within 60 seconds of its decision on the same boot.
  suspend fun revalidate(binding: AutoApplicationBinding): AutoApplicationDecision {
    val current = time()
    // Example: a binding decided at 10_000 ms and checked at 75_000 ms is 65_000 ms old, so it is
    // rejected; a clock earlier than the decision is rejected too.
    if (current.boot != binding.boot || current.elapsedMillis < binding.decidedElapsedMillis || current.elapsedMillis - binding.decidedElapsedMillis > 60_000L) return AutoApplicationPolicy.decision(AutoApplicationDisposition.REOBSERVE, AutoApplicationReason.STALE_OBSERVATION)
    val decision = evaluate(binding.registrationId)
    val observed = decision.binding
    // The fresh binding's decision time must also fall within 60 seconds after the original's.
    if (observed != null && (observed.decidedElapsedMillis < binding.decidedElapsedMillis || observed.decidedElapsedMillis - binding.decidedElapsedMillis > 60_000L)) return AutoApplicationPolicy.decision(AutoApplicationDisposition.REOBSERVE, AutoApplicationReason.STALE_OBSERVATION)
    // Every field except the decision time must match exactly.
    if (observed != null && observed.copy(decidedElapsedMillis = binding.decidedElapsedMillis) != binding) return AutoApplicationPolicy.decision(AutoApplicationDisposition.REOBSERVE, AutoApplicationReason.CONTEXT_CHANGED)
    return decision
  }

  suspend fun evaluate(id: String): AutoApplicationDecision {
    val first = db.withTransaction { CalendarAutoScopeInitialization.load(db, id, packageName, permission(), snoozeEnabled()) }
      ?: return AutoApplicationPolicy.decision(AutoApplicationDisposition.FORBIDDEN, AutoApplicationReason.REGISTRATION_MISSING)
    // Losing permission invalidates the store before the gate runs, and the gate may then return
    // its own decision.
    if (!first.permission) CalendarAutoStore(db,packageName).invalidate()
    AutoApplicationPolicy.gate(first)?.let { return it }
    val candidate = AutoCandidateRead.read(first, read, time().wallMillis)
    // A cancelled caller stops here, before the second transaction writes anything.
    coroutineContext.ensureActive()
    // Reload the context inside the transaction; any change since the first read forces a new observation.
    return db.withTransaction {
      val current = AutoEligibilityContext.load(db, id, packageName, permission(), snoozeEnabled()) ?: return@withTransaction AutoApplicationPolicy.decision(AutoApplicationDisposition.FORBIDDEN, AutoApplicationReason.REGISTRATION_MISSING)
      if (!current.permission) CalendarAutoStore(db,packageName).invalidate()
      AutoApplicationPolicy.gate(current)?.let { return@withTransaction it }
      val dao = db.calendarAutoDao()
      if (current != first) { dao.clearObservation(id); return@withTransaction AutoApplicationPolicy.decision(AutoApplicationDisposition.REOBSERVE, AutoApplicationReason.CONTEXT_CHANGED) }
      val observation = dao.observation(id)
      // Evidence exists only for UPDATED candidates whose after value and second element are both
      // present; otherwise it is null, and any stored observation counts as stale.
      val evidence = if (candidate.first.kind == NameTimeChangeKind.UPDATED && candidate.first.after != null && candidate.second != null) AutoEvidenceFingerprint.context(first, candidate.first.after!!, candidate.second!!) else null
      val fresh = evidence != null && AutoStableObservationPolicy.frame(observation?.candidateFingerprint)?.fingerprint == evidence
      // A stale observation is deleted so later evaluations cannot pick it up again.
      if (!fresh) dao.clearObservation(id)
      // Passing first is equivalent to passing current here, because the two were just found
      // equal.
      AutoApplicationPolicy.evaluate(first, candidate.first, candidate.second, observation.takeIf { fresh }, time())
    }
  }
}
