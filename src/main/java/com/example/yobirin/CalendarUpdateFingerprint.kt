/*
 * Turns a registered event or a registration baseline into a SHA-256 hex string over a fixed,
 * ordered list of its fields, so recomputing it later detects any field change. Both entry points
 * feed the same digest encoder.
 */
package com.example.yobirin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest

object CalendarUpdateFingerprint {
    /**
     * Field order is part of the hash: reordering, adding or removing a field changes every
     * fingerprint computed before.
     */
    fun registration(e: RegisteredEvent) = digest(listOf(
        e.calendarId, e.eventId, e.beginMillis, e.endMillis, e.title, e.isAllDay, e.isEnabled,
        e.sortMillis, e.expiresAtMillis, e.soundEnabled, e.vibrationEnabled, e.alarmProgress,
        e.snoozeAtMillis, e.dayBeforeEnabled, e.alarmEnabled, e.dayBeforeDelivered, e.registrationId,
        e.sourceSeriesEventId, e.sourceOriginalInstanceTime, e.sourceOriginalAllDay, e.sourceOccurrenceKey,
        e.sourceIdentityState, e.scheduleRevision,
    ))
    fun baseline(b: CalendarRegistrationBaseline) = digest(listOf(
        b.registrationId, b.calendarId, b.eventId, b.capturedAtMillis, b.snapshotTitle,
        b.snapshotBeginMillis, b.snapshotEndMillis, b.snapshotAllDay, b.sourceKind,
        b.evidenceLevel, b.reason, b.accountName, b.accountType, b.calendarSyncId,
        b.sourceUid, b.sourceSyncId, b.originalSyncId, b.originalId,
        b.originalInstanceTime, b.originalAllDay, b.status,
    ))

    // Encoding version marker, then each field as a type tag followed by its value; hashed with SHA-256.
    private fun digest(values: List<Any?>): String {
        val output = ByteArrayOutputStream()
        // The leading format marker, a type tag per value and a byte-length prefix on strings keep
        // encodings unambiguous, for example titles "ab","c" and "a","bc" hash differently.
        DataOutputStream(output).use { data -> data.writeInt(1); for (value in values) {
            when (value) {
                null -> data.writeByte(0)
                is String -> { data.writeByte(1); val bytes = value.toByteArray(Charsets.UTF_8); data.writeInt(bytes.size); data.write(bytes) }
                is Long -> { data.writeByte(2); data.writeLong(value) }
                is Boolean -> { data.writeByte(3); data.writeBoolean(value) }
                else -> error("Unsupported fingerprint field")
            }
        } }
        // Each digest byte becomes two lowercase hex digits, so the result is always 64
        // characters.
        return MessageDigest.getInstance("SHA-256").digest(output.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
