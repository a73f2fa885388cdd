/*
 * Outcome of applying a manual change: a status plus optional reason text.
 */
package com.example.yobirin

data class ManualApplicationResult(
    val status: ManualApplicationStatus,
    val reason: String? = null,
)
