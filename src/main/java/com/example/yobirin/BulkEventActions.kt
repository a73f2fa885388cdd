/*
 * Applies bulk sound, vibration and delete changes to registered events, each under the shared
 * AlarmOutputGate mutex so they cannot interleave with other holders of that lock. open wires a
 * BulkEventStore to the DAO. It also supplies a refresh step that refreshes or stops
 * AlarmPlaybackService, and a settle step that runs alarm reconciliation for the deleted
 * registrations. Each action writes through the store first, refreshes outputs only when rows
 * changed, and reports a BulkResult.
 */
package com.example.yobirin

import android.content.Context
import android.content.Intent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

class BulkEventActions(
    private val store: BulkEventStore,
    private val refreshOutputs: suspend () -> Unit,
    private val settle: suspend (Set<String>) -> Boolean
) {
    companion object {
        fun open(context: Context): BulkEventActions {
            val applicationContext = context.applicationContext
            val database = RegisteredEventDatabase.getInstance(applicationContext)
            val dao = database.registeredEventDao()
            return BulkEventActions(
                store = object : BulkEventStore {
                    override suspend fun setSound(enabled: Boolean) = dao.setAllSound(enabled)
                    override suspend fun setVibration(enabled: Boolean) = dao.setAllVibration(enabled)
                    override suspend fun deleteConfirmed(ids: Set<String>) = dao.deleteAllConfirmed(ids)
                },
                refreshOutputs = {
                    val needsService = dao.getRingingEvents().any { it.soundEnabled || it.vibrationEnabled }
                    if (needsService) {
                        // The service is refreshed only while some ringing event still has sound
                        // or vibration on; otherwise it is stopped.
                        AlarmPlaybackService.refresh(applicationContext)
                    } else {
                        applicationContext.stopService(
                            Intent(applicationContext, AlarmPlaybackService::class.java)
                        )
                    }
                },
                settle = { ids ->
                    AlarmRecovery.executor(applicationContext, database)
                        .reconcile(registrationIds = ids)
                    // Settled once no live reservation and no unfinished legacy cleanup remains for the ids.
                    val reservationsSettled = dao.getAllReservationPlans().none {
                        // A plan for one of the ids in any state other than CANCELLED makes the
                        // result false.
                        it.registrationId in ids && it.state != "CANCELLED"
                    }
                    reservationsSettled && dao.getUnfinishedLegacyCleanup().none {
                        it.registrationId in ids
                    }
                }
            )
        }
    }

    /**
     * The store write and output refresh share one lock hold; zero changed rows skips the refresh
     * and returns NOTHING.
     */
    suspend fun setSound(enabled: Boolean): BulkResult = AlarmOutputGate.mutex.withLock {
        val changed = store.setSound(enabled)
        if (changed > 0) refreshOutputs()
        if (changed > 0) BulkResult.UPDATED else BulkResult.NOTHING
    }

    suspend fun setVibration(enabled: Boolean): BulkResult = AlarmOutputGate.mutex.withLock {
        val changed = store.setVibration(enabled)
        if (changed > 0) refreshOutputs()
        if (changed > 0) BulkResult.UPDATED else BulkResult.NOTHING
    }

    /**
     * A null set yields CANCELLED and an empty set NOTHING, both without touching the store.
     */
    suspend fun deleteConfirmed(ids: Set<String>?): BulkResult = AlarmOutputGate.mutex.withLock {
        when {
            ids == null -> BulkResult.CANCELLED
            ids.isEmpty() -> BulkResult.NOTHING
            else -> {
                // A null from the store returns CHANGED at once, skipping refresh and settlement.
                val deleted = store.deleteConfirmed(ids) ?: return@withLock BulkResult.CHANGED
                if (deleted.isEmpty()) return@withLock BulkResult.NOTHING
                try {
                    refreshOutputs()
                    // Settlement uses the registration ids of the rows actually deleted, so
                    // requesting three ids where two rows are deleted settles only those two rows'
                    // registrations.
                    val allSettled = settle(deleted.map { it.registrationId }.toSet())
                    if (allSettled) BulkResult.DELETED else BulkResult.CLEANUP_PENDING
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (_: Exception) {
                    BulkResult.CLEANUP_PENDING
                }
            }
        }
    }
}
