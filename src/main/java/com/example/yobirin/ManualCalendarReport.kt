/*
 * Result of one manual check: status, generation, check time and per-event items, which default to
 * empty.
 */
package com.example.yobirin

data class ManualCalendarReport(
    val status: ManualCheckStatus,
    val generation: Long,
    val checkedAtMillis: Long,
    val items: List<ManualCalendarItem> = emptyList(),
)
