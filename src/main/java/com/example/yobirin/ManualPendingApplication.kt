/*
 * Immutable record of one registration's pending update: registration id, update id, optional
 * title and state text.
 */
package com.example.yobirin

data class ManualPendingApplication(
    val registrationId: String,
    val updateId: String,
    val title: String?,
    val state: String
)
