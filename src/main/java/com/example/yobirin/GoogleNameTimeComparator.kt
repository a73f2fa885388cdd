/*
 * Classifies a name-and-time change from an identity assessment, and returns the kind wrapped
 * together with that assessment.
 */
package com.example.yobirin

/** No candidate is DEFERRED; otherwise UPDATED when before and after differ. */
object GoogleNameTimeComparator {
    fun compare(assessment: OperationIdentityAssessment): NameTimeChange {
        val candidate = assessment.candidate
        val kind = when {
            candidate == null -> NameTimeChangeKind.DEFERRED
            // This uses CalendarValues equality, so whatever that equality compares decides
            // between UPDATED and UNCHANGED.
            candidate.before != candidate.after -> NameTimeChangeKind.UPDATED
            else -> NameTimeChangeKind.UNCHANGED
        }
        return NameTimeChange(kind, assessment)
    }
}
