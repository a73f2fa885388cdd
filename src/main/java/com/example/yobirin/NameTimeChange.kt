/*
 * Pairs a name-or-time change outcome with its operation identity assessment.
 */
package com.example.yobirin

data class NameTimeChange(
    val kind: NameTimeChangeKind,
    val identity: OperationIdentityAssessment
)
