/*
 * Keeps three consent records for calendar auto-follow (the read consent from dao.consent, an
 * application record with id 1 and an execution record with id 2) and a saved follow request,
 * changing them only inside Room transactions. Each setter bumps a generation with
 * overflow-checked addition and stamps the current follow-settings generation, so a record is
 * rewritten when either enabled or the follow generation differs. Changes cascade downward: the
 * read consent revokes application consent, which revokes execution consent, and stale requests
 * and observations are cleared. request checks AutoFollowPolicy and an optional trigger snapshot
 * before counting a request, then traces the outcome.
 */
package com.example.yobirin

import androidx.room.withTransaction

class CalendarAutoStore internal constructor(
    internal val db: RegisteredEventDatabase,
    internal val packageName: String,
    private val diagnostics: CalendarAutoDiagnostics = CalendarAutoDiagnostics.NONE,
) {
    init {
        // Construction throws IllegalArgumentException when CalendarFollowBuildPolicy rejects the
        // package name.
        require(CalendarFollowBuildPolicy.supported(packageName))
    }

    internal val dao: CalendarAutoDao get() = db.calendarAutoDao()

    suspend fun setConsent(enabled: Boolean): CalendarAutoConsent = db.withTransaction {
        val settings = db.registeredEventDao().followSettings()
        // Only enabling needs following on; disabling is always accepted.
        if (enabled) require(settings.enabled) {
            "Following must be enabled first"
        }
        val current = dao.consent() ?: CalendarAutoConsent()
        // Nothing changed, so no write and no clearing happen.
        if (current.enabled == enabled && current.followGeneration == settings.generation) {
            return@withTransaction current
        }
        current.copy(
            enabled = enabled,
            generation = Math.addExact(current.generation, 1L),
            followGeneration = settings.generation,
        ).also {
            dao.putConsent(it)
            // Application and execution consent depend on the read consent, so any change to it
            // revokes both and drops the request and observations.
            revokeApplicationConsent()
            dao.clearRequest()
            dao.clearObservations()
        }
    }

    private suspend fun revokeApplicationConsent() {
        val application = dao.applicationConsent()
        // Only an enabled record gets a new generation, but execution is revoked even when
        // application was already off.
        if (application?.enabled == true) {
            dao.putConsent(
                application.copy(
                    enabled = false,
                    generation = Math.addExact(application.generation, 1L),
                ),
            )
        }
        revokeExecutionConsent()
    }

    private suspend fun revokeExecutionConsent() {
        val current = dao.executionConsent() ?: return
        if (!current.enabled) return
        dao.putConsent(
            current.copy(
                enabled = false,
                generation = Math.addExact(current.generation, 1L),
            ),
        )
    }

    suspend fun setExecutionConsent(enabled: Boolean): CalendarAutoConsent = db.withTransaction {
        // Runs as a nested part of the same transaction, so enabling execution also enables
        // application consent and needs AutoFollowPolicy to pass; a rejection aborts everything.
        setApplicationConsent(enabled)
        val settings = db.registeredEventDao().followSettings()
        val current = dao.executionConsent() ?: CalendarAutoConsent(id = 2)
        if (current.enabled == enabled && current.followGeneration == settings.generation) {
            return@withTransaction current
        }
        current.copy(
            enabled = enabled,
            generation = Math.addExact(current.generation, 1L),
            followGeneration = settings.generation,
        ).also {
            dao.putConsent(it)
            dao.clearObservations()
        }
    }

    suspend fun setApplicationConsent(enabled: Boolean): CalendarAutoConsent = db.withTransaction {
        val settings = db.registeredEventDao().followSettings()
        val consent = dao.consent()
        if (enabled) {
            // permission is passed as true, so this check ignores whether the permission is
            // actually granted.
            require(
                AutoFollowPolicy.allowed(
                    packageName = packageName,
                    follow = settings,
                    consent = consent,
                    permission = true,
                ),
            )
        }
        val current = dao.applicationConsent()
            ?: CalendarAutoConsent(id = 1)
        if (current.enabled == enabled && current.followGeneration == settings.generation) {
            return@withTransaction current
        }
        current.copy(
            enabled = enabled,
            generation = Math.addExact(current.generation, 1L),
            followGeneration = settings.generation,
        ).also {
            // Revoking execution before saving application means any application change leaves
            // execution off until setExecutionConsent enables it again.
            revokeExecutionConsent()
            dao.putConsent(it)
            dao.clearObservations()
        }
    }

    suspend fun invalidate(): Unit = db.withTransaction {
        // Without a read consent row, the other records and the request stay untouched.
        val current = dao.consent() ?: return@withTransaction
        if (current.enabled) {
            dao.putConsent(
                current.copy(
                    enabled = false,
                    generation = Math.addExact(current.generation, 1L),
                ),
            )
        }
        revokeApplicationConsent()
        dao.clearRequest()
        dao.clearObservations()
    }

    suspend fun request(
        permission: Boolean,
        now: Long,
        expectedTrigger: CalendarTriggerBinding? = null,
    ): Boolean {
        // Captured so the trace outside the transaction can report the saved request; stays null
        // on rejection.
        var saved: CalendarFollowRequest? = null
        val accepted = db.withTransaction {
            // A negative time throws rather than returning false.
            require(now >= 0L)
            val following = db.registeredEventDao().readFollowSettings()
            val consent = dao.consent()
            if (!AutoFollowPolicy.allowed(packageName, following, consent, permission)) {
                return@withTransaction false
            }
            if (expectedTrigger != null) {
                val application = dao.applicationConsent()
                val execution = dao.executionConsent()
                val events = db.registeredEventDao().getAll()
                val current = CalendarTriggerBinding.from(
                    packageName = packageName,
                    follow = following,
                    read = consent,
                    eligibility = application,
                    execution = execution,
                    permission = permission,
                    hasEvents = events.isNotEmpty(),
                )
                // Any difference between the recomputed binding and the caller's snapshot rejects
                // the request without saving.
                if (current != expectedTrigger) return@withTransaction false
            }
            val prior = dao.request()
            // The counter carries over only when both generations match; for example, a prior
            // request at consent generation 3 with requested 2 is discarded once consent reaches
            // 4, and a new request starts from its default count.
            val active = if (
                prior?.consentGeneration == consent!!.generation &&
                prior.followGeneration == following!!.generation
            ) {
                prior
            } else {
                CalendarFollowRequest(
                    consentGeneration = consent.generation,
                    followGeneration = following!!.generation,
                )
            }
            val requested = active.copy(
                requested = Math.addExact(active.requested, 1L),
            )
            dao.putRequest(requested)
            saved = requested
            true
        }
        // Traced after the transaction completes, so rejected calls are reported too; a thrown
        // exception skips the trace.
        diagnostics.trace(
            AutoTraceEvent(
                if (accepted) {
                    AutoTraceStage.REQUEST_SAVED
                } else {
                    AutoTraceStage.REQUEST_REJECTED
                },
                saved,
            ),
        )
        return accepted
    }
}
