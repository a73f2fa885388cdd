/*
 * One part's status: a type string, a kind, a reason and an optional time in milliseconds.
 */
package com.example.yobirin

data class AlarmStatusPart(
    val type: String,
    val kind: AlarmStatusKind,
    val reason: AlarmStatusReason = AlarmStatusReason.NONE,
    val atMillis: Long? = null
)
