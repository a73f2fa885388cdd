/*
 * Captures a calendar baseline for each selected candidate and pairs the two in input order, with
 * one capture object, built from two content-resolver readers, shared by all candidates.
 */
package com.example.yobirin

import android.content.Context

suspend fun captureRegistrationBaselines(
    context: Context,
    selectedCandidates: List<RegisteredEvent>,
): List<Pair<RegisteredEvent, CalendarRegistrationBaseline>> {
    val capture = CalendarRegistrationCapture(
        readSource = CalendarReconciliationReader(context.contentResolver)::readEvent,
        readIdentity = CalendarIdentityReader(context.contentResolver)::read,
    )
    // An empty selection gives an empty list.
    return selectedCandidates.map { candidate -> candidate to capture.capture(candidate) }
}
