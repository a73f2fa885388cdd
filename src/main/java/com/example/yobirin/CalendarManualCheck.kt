/*
 * Runs a user-triggered check of registered events against the calendar in three phases. First,
 * one transaction snapshots the follow settings and each registration's baseline, head, scope and
 * job. Next, outside any transaction, each snapshot is either held with a reason or read from the
 * calendar and compared. Last, a second transaction re-reads the same rows, holds any item whose
 * stored state changed, and attaches an approval only to unchanged UPDATED items. Approvals then
 * go to apply, which builds a ManualCalendarApplication from the same database, reader and clock;
 * that step needs an AlarmOs.
 */
package com.example.yobirin

import androidx.room.withTransaction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class CalendarManualCheck private constructor(
    private val db: RegisteredEventDatabase,
    private val read: (RegisteredEvent) -> CalendarIdentityObservation,
    private val now: () -> Long,
    private val applicationOs: AlarmOs? = null,
    private val snoozeEnabled: () -> Boolean = { true }
) {
    companion object {
        fun forSettings(context: android.content.Context): CalendarManualCheck {
            // Throws IllegalStateException when the release gate is closed. The snooze setting is
            // read again on every call through the lambda instead of being captured once.
            check(CalendarFollowReleaseGate.available(context)); return CalendarManualCheck(
                RegisteredEventDatabase.getInstance(context),
                ManualCalendarProvider(context)::read,
                System::currentTimeMillis,
                if (CalendarFollowReleaseGate.applicationAvailable(context)) AndroidAlarmOs(context) else null,
                { AppSettings.isSnoozeEnabled(context) })
        }

        fun forTests(
            context: android.content.Context,
            db: RegisteredEventDatabase,
            read: (RegisteredEvent) -> CalendarIdentityObservation,
            now: () -> Long,
            os: AlarmOs? = null,
            snoozeEnabled: () -> Boolean = { true }
        ): CalendarManualCheck {
            // Both requirements throw IllegalArgumentException, so this factory only accepts the
            // test package and a database whose name starts with the test prefix.
            require(context.packageName == "com.example.yobirin.migrationtest")
            require(db.openHelper.databaseName?.startsWith("migration_test_") == true)
            return CalendarManualCheck(db, read, now, os, snoozeEnabled)
        }
    }

    // False when no AlarmOs was supplied; in that case apply and retry throw.
    val applicationEnabled get() = applicationOs != null
    suspend fun setEnabled(enabled: Boolean) = withContext(Dispatchers.IO) {
        db.withTransaction {
            val dao = db.registeredEventDao()
            val old = dao.followSettings()
            val next = dao.setCalendarFollowEnabled(enabled)
            // Prepared settings are invalidated only when the generation returned by the DAO
            // differs from the previous one, inside the same transaction as the write.
            if (old.generation != next.generation) db.calendarUpdateDao()
                .invalidatePreparedSettings(next.generation)
            next
        }
    }

    suspend fun check(): ManualCalendarReport = withContext(Dispatchers.IO) {
        val dao = db.registeredEventDao()
        // Every row is captured in one transaction so that the second transaction can compare
        // against a consistent starting point.
        val (seen, snaps) = db.withTransaction {
            val settings = dao.followSettings(); if (!settings.enabled) return@withTransaction settings to emptyList<Snapshot>()
            settings to dao.getAll().map {
                Snapshot(
                    it,
                    dao.getRegistrationBaseline(it.registrationId),
                    db.calendarUpdateDao().head(it.registrationId),
                    db.calendarUpdateDao().scope(it.calendarId),
                    db.calendarUpdateDao().job(it.registrationId)
                )
            }
        }
        if (!seen.enabled) return@withContext ManualCalendarReport(
            ManualCheckStatus.OFF,
            seen.generation,
            now()
        )
        // Counts registrations per calendar and event pair. For example, two registrations of the
        // same event each see a count of 2, so both are held as DUPLICATE_REGISTRATION.
        val counts = snaps.groupingBy { it.event.calendarId to it.event.eventId }.eachCount()
        val first = snaps.map {
            // Calendar reads happen outside any transaction, so cancellation is checked between
            // events and after each read.
            coroutineContext.ensureActive()
            val reason = when {
                counts[it.event.calendarId to it.event.eventId] != 1 -> "DUPLICATE_REGISTRATION"
                // A missing job passes this check. A job in any state other than COMPLETE or
                // NEEDS_REEVALUATION holds the event.
                it.job != null && it.job.state !in setOf(
                    "COMPLETE",
                    "NEEDS_REEVALUATION"
                ) -> "UNFINISHED_UPDATE"

                else -> ManualCalendarPolicy.preflight(it.event, it.baseline)
            }
            if (reason != null) ManualCalendarPolicy.held(
                it.event,
                reason
            ) else {
                // The calendar is read twice for each event, and compare receives both
                // observations along with the stored head and scope.
                val observation = safelyRead(it)
                coroutineContext.ensureActive()
                ManualCalendarPolicy.compare(
                    it.event,
                    it.baseline,
                    it.head,
                    it.scope,
                    observation,
                    safelyRead(it),
                    now()
                )
            }
        }
        // Re-validate every snapshot in a new transaction; anything that changed meanwhile is held.
        db.withTransaction {
            // Any inequality with the first settings snapshot turns the whole report into
            // SETTINGS_CHANGED, with the current generation and no items.
            val currentSettings = dao.followSettings(); if (currentSettings != seen) return@withTransaction ManualCalendarReport(
                ManualCheckStatus.SETTINGS_CHANGED,
                currentSettings.generation,
                now()
            )
            val all = dao.getAll(); val allCounts =
                all.groupingBy { it.calendarId to it.eventId }.eachCount()
            // first was built by mapping snaps in order, so zip pairs each snapshot with its own
            // first-phase result.
            val items = snaps.zip(first).map { (snapshot, item) ->
                val current = dao.getByRegistrationId(snapshot.event.registrationId)
                // Checks run in order and the first match gives the reason. A deleted registration
                // reports REGISTRATION_MISSING and is never reported as changed.
                val reason = when {
                    current == null -> "REGISTRATION_MISSING"
                    current != snapshot.event -> "REGISTRATION_CHANGED"
                    allCounts[snapshot.event.calendarId to snapshot.event.eventId] != 1 -> "DUPLICATE_REGISTRATION"
                    dao.getRegistrationBaseline(snapshot.event.registrationId) != snapshot.baseline -> "BASELINE_CHANGED"
                    db.calendarUpdateDao().head(snapshot.event.registrationId) != snapshot.head -> "HEAD_CHANGED"
                    db.calendarUpdateDao().scope(snapshot.event.calendarId) != snapshot.scope -> "SCOPE_CHANGED"
                    db.calendarUpdateDao().job(snapshot.event.registrationId) != snapshot.job -> "JOB_CHANGED"
                    else -> null
                }
                if (reason != null) {
                    ManualCalendarPolicy.held(snapshot.event, reason)
                } else if (item.kind == NameTimeChangeKind.UPDATED) {
                    // The approval freezes the snapshot and the settings seen at the start.
                    // checkNotNull throws if an UPDATED item lacks a baseline or an after value.
                    item.copy(
                        approval = ManualCalendarApproval(
                            snapshot.event,
                            checkNotNull(snapshot.baseline),
                            snapshot.head,
                            snapshot.scope,
                            snapshot.job,
                            seen,
                            checkNotNull(item.after)
                        )
                    )
                } else item
            }
            ManualCalendarReport(
                ManualCheckStatus.READY,
                seen.generation,
                now(),
                items)
        }
    }

    private data class Snapshot(
        val event: RegisteredEvent,
        val baseline: CalendarRegistrationBaseline?,
        val head: CalendarFollowHead?,
        val scope: CalendarScopeSession?,
        val job: CalendarUpdateJob?
    )

    // Cancellation is rethrown so the coroutine still stops. A SecurityException becomes
    // PermissionDenied in all three fields, and any other exception becomes Failed carrying that
    // error.
    private fun safelyRead(snapshot: Snapshot): CalendarIdentityObservation = try {
        read(snapshot.event)
    } catch (error: CancellationException) {
        throw error
    } catch (error: SecurityException) {
        CalendarIdentityObservation(
            CalendarReadResult.PermissionDenied,
            CalendarReadResult.PermissionDenied,
            CalendarReadResult.PermissionDenied
        )
    } catch (error: Exception) {
        CalendarIdentityObservation(
            CalendarReadResult.Failed(error),
            CalendarReadResult.Failed(error),
            CalendarReadResult.Failed(error)
        )
    }

    // Each call builds a new applicator, which throws "Manual application unavailable" when there
    // is no AlarmOs.
    suspend fun apply(approval: ManualCalendarApproval) =
        applicator().apply(approval)

    suspend fun retry(registrationId: String, updateId: String) =
        applicator().retry(registrationId, updateId)

    // The title is looked up for each OS job and is null when its registration no longer exists.
    suspend fun pendingApplications() = withContext(Dispatchers.IO) {
        db.calendarUpdateDao().osJobs().map {
            ManualPendingApplication(
                it.registrationId,
                it.updateId,
                db.registeredEventDao().getByRegistrationId(it.registrationId)?.title,
                it.state
            )
        }
    }

    private fun applicator() = ManualCalendarApplication(
        db,
        read,
        now,
        checkNotNull(applicationOs) { "Manual application unavailable" },
        snoozeEnabled)
}
