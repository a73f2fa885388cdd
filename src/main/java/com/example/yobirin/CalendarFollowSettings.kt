/*
 * Immutable settings value with an enabled flag and a generation counter.
 */
package com.example.yobirin

/**
 * With no arguments, this is id 0, disabled, generation 0.
 */
data class CalendarFollowSettings(
    val id: Int = 0,
    val enabled: Boolean = false,
    val generation: Long = 0L,
)
