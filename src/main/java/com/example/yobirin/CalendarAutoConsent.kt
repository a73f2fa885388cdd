package com.example.yobirin

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Single-row table: every query uses id 0, so putConsent replaces the one row.
 */
@Entity(tableName = "calendar_auto_consent")
data class CalendarAutoConsent(
    @PrimaryKey val id: Int = 0,
    val enabled: Boolean = false,
    val generation: Long = 0L,
    val followGeneration: Long = -1L
)
