/*
 * Holds one request record as an immutable value that is compared field by field.
 */
package com.example.yobirin

/**
 * Only the two generation fields lack defaults, so every caller must supply them.
 */
data class CalendarFollowRequest(
    val id: Int = 0,
    val requested: Long = 0L,
    val processed: Long = 0L,
    val active: Long = 0L,
    val cursor: String = "",
    val consentGeneration: Long,
    val followGeneration: Long,
    val lastAttemptMillis: Long = 0L,
    val lastCompletedMillis: Long = 0L,
    val reason: String? = null,
)
