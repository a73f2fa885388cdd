/*
 * Carries an apply status plus an optional reason, null by default.
 */
package com.example.yobirin

data class CalendarDbApplyResult(val status: CalendarDbApplyStatus, val reason: String? = null)
