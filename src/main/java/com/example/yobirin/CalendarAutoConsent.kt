package com.example.yobirin

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per consent: id 0 read, 1 eligibility, 2 execution; putConsent replaces its row.
 */
@Entity(tableName = "calendar_auto_consent")
data class CalendarAutoConsent(
    @PrimaryKey val id: Int = 0,
    val enabled: Boolean = false,
    val generation: Long = 0L,
    val followGeneration: Long = -1L
)
