/*
 * Reduces an eligibility context, a target event's calendar values and a confirmed calendar
 * identity to one SHA-256 hex string. A later decision can then check that none of the evidence it
 * relied on has changed. context lays out every field in a fixed order after a version tag and
 * hands the list to hash, which writes each entry with a type tag into a byte stream and digests
 * it. Any change of value, order or null-ness yields a different fingerprint, so adding, removing
 * or reordering fields alters every fingerprint produced afterwards.
 */
package com.example.yobirin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import kotlin.text.Charsets

internal object AutoEvidenceFingerprint {
    fun context(
        c: AutoEligibilityContext,
        target: CalendarValues,
        proof: CalendarIdentityObservation,
    ): String {
        // Both reads must have succeeded: a non-Found result fails the cast, a Found identity
        // holding null fails checkNotNull, and single throws unless exactly one source snapshot
        // was read.
        val identity = checkNotNull((proof.identity as CalendarReadResult.Found).value)
        val snapshot = (proof.sources as CalendarReadResult.Found).value.single()
        return hash(
            buildList {
                add("j3-context-v1")
                add(c.packageName)
                add(CalendarUpdateFingerprint.registration(c.event))
                add(c.baseline?.let(CalendarUpdateFingerprint::baseline))
                add(c.head?.contentVersion)
                add(c.head?.baselineFingerprint)
                add(c.scope?.epoch)
                add(c.scope?.state)
                add(c.scope?.approvedProfileVersion)
                add(c.scope?.invalidationReason)
                add(c.follow?.enabled)
                add(c.follow?.generation)
                // Each consent writes four entries, nulls included, so a missing consent still
                // fills its slots and cannot shift later fields.
                listOf(c.readConsent, c.applicationConsent).forEach { consent ->
                    add(consent?.id?.toLong())
                    add(consent?.enabled)
                    add(consent?.generation)
                    add(consent?.followGeneration)
                }
                add(c.permission)
                add(c.snoozeEnabled)
                add(c.duplicateSource)
                add(c.cleanupPending)
                add(c.cutover?.state)
                add(c.cutover?.lastError)
                add(c.job?.updateId)
                add(c.job?.state)
                add(c.job?.expectedContentVersion)
                add(c.job?.plannedContentVersion)
                add(c.job?.plannedScheduleRevision)
                add(target.title)
                add(target.beginMillis)
                add(target.endMillis)
                add(target.isAllDay)
                add(identity.calendarId)
                add(identity.eventId)
                add(identity.accountName)
                add(identity.accountType)
                add(identity.calendarSyncId)
                add(identity.uid)
                add(identity.syncId)
                add(identity.originalSyncId)
                add(identity.originalId)
                add(identity.originalInstanceTime)
                add(identity.originalAllDay)
                // toLong is needed because hash accepts only String, Long, Boolean and null; an
                // Int left unconverted would reach the error branch and throw.
                add(snapshot.status?.toLong())
                add(snapshot.deleted)
                add(snapshot.duration)
                add(snapshot.timeZone)
                // Sorting by planId makes the fingerprint independent of the order in which
                // c.plans was loaded.
                c.plans.sortedBy { it.planId }.forEach { plan ->
                    add(plan.planId)
                    add(plan.registrationId)
                    add(plan.reminderType)
                    add(plan.scheduleRevision)
                    add(plan.triggerAtMillis)
                    add(plan.state)
                    add(plan.deliveryClaimed)
                    add(plan.cancelRequested)
                    add(plan.lastError)
                }
            },
        )
    }

    // Each value is written with a type tag so that different lists never share an encoding.
    private fun hash(values: List<Any?>): String {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { stream ->
            values.forEach { value ->
                when (value) {
                    null -> stream.writeByte(0)
                    is String -> {
                        stream.writeByte(1)
                        val encoded = value.toByteArray(Charsets.UTF_8)
                        // The length prefix keeps adjacent strings apart: ["ab","c"] writes
                        // lengths 2 then 1 and ["a","bc"] lengths 1 then 2, so the byte streams
                        // differ; "ab" costs 1 + 4 + 2 = 7 bytes.
                        stream.writeInt(encoded.size)
                        stream.write(encoded)
                    }
                    is Long -> {
                        stream.writeByte(2)
                        stream.writeLong(value)
                    }
                    is Boolean -> {
                        stream.writeByte(3)
                        stream.writeBoolean(value)
                    }
                    else -> error("Unsupported canonical type")
                }
            }
        }
        // Each digest byte is formatted as two lowercase hex digits, negative bytes printed
        // unsigned, giving 64 characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(bytes.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
