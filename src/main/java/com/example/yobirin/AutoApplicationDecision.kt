/*
 * Pairs a disposition and reason with an optional binding, null by default.
 */
package com.example.yobirin

data class AutoApplicationDecision(
    val disposition: AutoApplicationDisposition,
    val reason: AutoApplicationReason,
    val binding: AutoApplicationBinding? = null,
)
