/*
 * Keeps a URI-triggered job aligned with the current calendar trigger binding, both when
 * reconciling and when a fired job is received. Both entry points run under one mutex, read the
 * port's pending job, and never touch a pending job this engine does not own. Because current()
 * and handoff suspend, the binding is re-read after each such step, and a job just scheduled for a
 * stale binding is cancelled again.
 */
package com.example.yobirin

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CalendarUriTriggerEngine(
    private val port: UriJobPort,
    private val current: suspend () -> CalendarTriggerBinding?,
    private val handoff: suspend (CalendarTriggerBinding) -> Boolean,
    private val log: (UriJobEvent, CalendarTriggerBinding?) -> Unit = { _, _ -> },
) {
    // Serializes reconcile and receive so that reading the pending job and scheduling or
    // cancelling it cannot interleave.
    private val mutex = Mutex()

    suspend fun reconcile() {
        mutex.withLock {
            val snapshot = current()
            log(UriJobEvent.CHECK, snapshot)
            val pending = port.pending()
            if (pending != null && !pending.owned) {
                log(UriJobEvent.COLLISION, snapshot)
                return
            }
            if (snapshot == null) {
                cancelOwned()
                return
            }
            // A job already pending for the same binding needs no rescheduling.
            if (pending?.binding == snapshot) return
            if (!handoff(snapshot)) {
                cancelOwned()
                return
            }
            // The binding may have changed while suspended; verify before and after scheduling.
            if (current() != snapshot) {
                cancelOwned()
                return
            }
            if (!port.schedule(snapshot)) {
                log(UriJobEvent.ERROR, snapshot)
                return
            }
            log(UriJobEvent.ARM, snapshot)
            // The job is already armed, so a binding that changed meanwhile cancels only that job.
            if (current() != snapshot) cancelBinding(snapshot)
        }
    }

    // Returns FINISHED for stale, rejected or colliding jobs, RETRY when the binding still holds
    // but handoff or scheduling failed, and REPLACED after rearming. replacing(true) brackets the
    // reschedule and is reset to false on failure or exception.
    suspend fun receive(
        expected: CalendarTriggerBinding?,
        replacing: (Boolean) -> Unit,
    ): UriJobCompletion = mutex.withLock {
        log(UriJobEvent.START, expected)
        if (expected == null || current() != expected) {
            log(UriJobEvent.REJECT, expected)
            expected?.let(::cancelBinding)
            return@withLock UriJobCompletion.FINISHED
        }
        val pending = port.pending()
        if (pending != null && !pending.owned) {
            log(UriJobEvent.COLLISION, expected)
            return@withLock UriJobCompletion.FINISHED
        }
        if (!handoff(expected)) {
            log(UriJobEvent.REJECT, expected)
            // Retrying makes sense only if this binding is still current; otherwise its job is
            // dropped.
            return@withLock if (current() == expected) {
                UriJobCompletion.RETRY
            } else {
                cancelBinding(expected)
                UriJobCompletion.FINISHED
            }
        }
        log(UriJobEvent.HANDOFF, expected)
        if (current() != expected) {
            cancelBinding(expected)
            return@withLock UriJobCompletion.FINISHED
        }
        replacing(true)
        val replaced = try {
            port.schedule(expected)
        } catch (error: Exception) {
            replacing(false)
            throw error
        }
        if (!replaced) {
            replacing(false)
            log(UriJobEvent.ERROR, expected)
            return@withLock UriJobCompletion.RETRY
        }
        log(UriJobEvent.REARM, expected)
        if (current() != expected) cancelBinding(expected)
        UriJobCompletion.REPLACED
    }

    // Cancels only an owned job carrying this exact binding, so a job armed for a newer binding
    // survives.
    private fun cancelBinding(expected: CalendarTriggerBinding) {
        val pending = port.pending()
        if (pending?.owned == true && pending.binding == expected) cancelOwned()
    }

    // Unlike cancelBinding, this removes any owned job whatever its binding.
    private fun cancelOwned() {
        val pending = port.pending()
        if (pending?.owned == true) {
            port.cancel()
            log(UriJobEvent.CANCEL, null)
        }
    }
}
