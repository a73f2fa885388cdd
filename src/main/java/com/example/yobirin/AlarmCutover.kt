package com.example.yobirin

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per registration; a new row starts PENDING with no error.
 */
@Entity(tableName = "alarm_cutovers")
data class AlarmCutover(
    @PrimaryKey val registrationId: String,
    val state: String = "PENDING",
    val lastError: String? = null
)
