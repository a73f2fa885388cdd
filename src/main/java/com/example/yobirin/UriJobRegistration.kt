/*
 * Holds an ownership flag and nullable binding, as returned by pending().
 */
package com.example.yobirin

internal data class UriJobRegistration(
    val owned: Boolean,
    val binding: CalendarTriggerBinding?
)
