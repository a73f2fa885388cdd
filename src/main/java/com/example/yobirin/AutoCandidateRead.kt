/*
 * Builds the candidate item that auto evaluation inspects. Registrations that must be held become
 * a held item with no identity. Otherwise the identity is read twice through the supplied
 * callback, and ManualCalendarPolicy.compare judges the pair.
 */
package com.example.yobirin

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal object AutoCandidateRead {
    /**
     * Reads the calendar identity twice and compares both reads; the first
     * read is returned only when the comparison is not deferred.
     */
    suspend fun read(
        context: AutoEligibilityContext,
        readIdentity: (RegisteredEvent) -> CalendarIdentityObservation,
        observedAt: Long
    ): Pair<ManualCalendarItem, CalendarIdentityObservation?> {
        // A duplicate source takes precedence over an unfinished job, which in turn takes
        // precedence over a preflight reason.
        val held = when {
            context.duplicateSource -> "DUPLICATE_REGISTRATION"
            context.job != null && context.job.state !in setOf(
                "COMPLETE",
                "NEEDS_REEVALUATION"
            ) -> "UNFINISHED_UPDATE"
            else -> ManualCalendarPolicy.preflight(context.event, context.baseline)
        }
        if (held != null) {
            return ManualCalendarPolicy.held(context.event, held) to null
        }
        val first = readSafe(readIdentity, context)
        // Stops before the second read if the coroutine was cancelled after the first.
        coroutineContext.ensureActive()
        val second = readSafe(readIdentity, context)
        val item = ManualCalendarPolicy.compare(
            context.event,
            context.baseline,
            context.head,
            context.scope,
            first,
            second,
            observedAt
        )
        // When the comparison is DEFERRED, the returned identity is null.
        return item to
            first.takeIf {
                item.kind != NameTimeChangeKind.DEFERRED
            }
    }

    /**
     * Turns read errors into observations whose three fields all carry the same result.
     * Cancellation is rethrown so the coroutine still stops, and a SecurityException becomes
     * PermissionDenied.
     */
    private fun readSafe(
        readIdentity: (RegisteredEvent) -> CalendarIdentityObservation,
        context: AutoEligibilityContext
    ): CalendarIdentityObservation = try {
        readIdentity(context.event)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: SecurityException) {
        CalendarIdentityObservation(
            CalendarReadResult.PermissionDenied,
            CalendarReadResult.PermissionDenied,
            CalendarReadResult.PermissionDenied
        )
    } catch (exception: Exception) {
        CalendarIdentityObservation(
            CalendarReadResult.Failed(exception),
            CalendarReadResult.Failed(exception),
            CalendarReadResult.Failed(exception)
        )
    }
}
