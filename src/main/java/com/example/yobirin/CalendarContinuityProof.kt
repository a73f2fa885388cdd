/*
 * Holds expected versus observed scope and source token for one registration.
 */
package com.example.yobirin

data class CalendarContinuityProof(
    val registrationId: String,
    val expectedScope: String,
    val observedScope: String,
    val expectedSourceToken: String,
    val observedSourceToken: String
)
