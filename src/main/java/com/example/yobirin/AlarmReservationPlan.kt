/*
 * Room entity holding one alarm reservation per row; the unique index allows at most one plan per
 * registration, reminder type and schedule revision.
 */
package com.example.yobirin

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "alarm_reservation_plans",
    indices = [Index("registrationId", "reminderType", "scheduleRevision", unique = true)]
)
/**
 * Without an explicit value, planId is a fresh random UUID string and state starts as PENDING.
 */
data class AlarmReservationPlan(
    @PrimaryKey val planId: String = UUID.randomUUID().toString(),
    val registrationId: String,
    val reminderType: String,
    val scheduleRevision: Long,
    val triggerAtMillis: Long,
    val state: String = "PENDING",
    val deliveryClaimed: Boolean = false,
    val cancelRequested: Boolean = false,
    val lastError: String? = null
)
