/*
 * Widget display data: chosen event, remaining candidate count, and reminder flags.
 */
package com.example.yobirin

internal data class NextEventWidgetState(
    val event: RegisteredEvent?,
    val otherCount: Int,
    val hasRegistrations: Boolean,
    val dayBefore: Boolean = false,
    val alarm: Boolean = false,
)
