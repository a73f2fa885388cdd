package com.example.yobirin

/** Identity assessment whose candidate, if any, is never applied automatically. */
class OperationIdentityAssessment(
    val holdReason: IdentityHoldReason?,
    val candidate: GoogleNameTimeCandidate?
) {
    /**
     * The basis depends only on whether a candidate exists.
     */
    fun getBasis(): IdentityBasis =
        if (candidate == null) IdentityBasis.NONE else IdentityBasis.GOOGLE_SCOPED_SYNC_CANDIDATE

    fun getApplicableOperations(): Set<IdentityOperation> =
        if (candidate == null) emptySet() else setOf(IdentityOperation.COMPARE_SINGLE_NAME_TIME)

    /**
     * Always false; a candidate only allows comparison and is never applied.
     */
    fun getAutomaticApplicationEnabled(): Boolean = false

    fun getScopeContinuityProven(): Boolean = false
}
