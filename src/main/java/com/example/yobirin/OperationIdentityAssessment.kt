/*
 * Holds a hold reason and an optional Google name-time candidate. The basis and the applicable
 * operations depend only on whether a candidate is present, while automatic application and scope
 * continuity always report false.
 */
package com.example.yobirin

/** Identity assessment whose candidate, if any, is never applied automatically. */
class OperationIdentityAssessment(
    val holdReason: IdentityHoldReason?,
    val candidate: GoogleNameTimeCandidate?
) {
    val basis: IdentityBasis get() =
        if (candidate == null) IdentityBasis.NONE else IdentityBasis.GOOGLE_SCOPED_SYNC_CANDIDATE

    val applicableOperations: Set<IdentityOperation> get() =
        if (candidate == null) emptySet() else setOf(IdentityOperation.COMPARE_SINGLE_NAME_TIME)

    val automaticApplicationEnabled: Boolean get() = false

    val scopeContinuityProven: Boolean get() = false
}
