/*
 * Record of one automatic-trace step; only the stage is required, and every other field defaults
 * to null when absent.
 */
package com.example.yobirin

data class AutoTraceEvent(
    val stage: AutoTraceStage,
    val request: CalendarFollowRequest? = null,
    val target: String? = null,
    val job: String? = null,
    val plan: String? = null,
    val revision: Long? = null,
    val contentVersion: Long? = null,
    val result: String? = null,
    val stable: Boolean? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null
)
