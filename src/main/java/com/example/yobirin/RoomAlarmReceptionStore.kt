/*
 * Backs AlarmReceptionStore with a Room database. Reads and writes go to the DAO from
 * registeredEventDao(), and transaction runs a block inside Room's withTransaction. The update
 * methods report success only when the DAO reports exactly one changed row.
 */
package com.example.yobirin

import androidx.room.withTransaction

class RoomAlarmReceptionStore(
    private val database: RegisteredEventDatabase
) : AlarmReceptionStore {
    private val dao = database.registeredEventDao()

    /**
     * Suspending DAO calls made inside block share one Room transaction, so they commit together
     * or roll back if block throws.
     */
    override suspend fun <T> transaction(block: suspend () -> T): T =
        database.withTransaction { block() }

    override suspend fun event(id: String): RegisteredEvent? =
        dao.getByRegistrationId(id)

    override suspend fun plan(id: String): AlarmReservationPlan? =
        dao.getReservationPlan(id)

    override suspend fun cutover(id: String): AlarmCutover? =
        dao.getCutover(id)

    override suspend fun controls(id: String): List<AlarmReservationPlan> =
        dao.getRingingControlPlans(id)

    /**
     * A count of 0, or any value other than 1, returns false, so a repeated claim that updates
     * nothing reports failure.
     */
    override suspend fun claim(id: String): Boolean =
        dao.claimAppliedDelivery(id) == 1

    override suspend fun dayBefore(id: String, revision: Long, now: Long): Boolean =
        dao.receiveDayBefore(id, revision, now) == 1

    override suspend fun ring(
        id: String,
        revision: Long,
        expected: String,
        now: Long
    ): Boolean = dao.receiveRinging(id, revision, expected, now) == 1

    override suspend fun stop(id: String, revision: Long, now: Long): Boolean =
        dao.receiveStop(id, revision, now) == 1

    override suspend fun snooze(id: String, revision: Long, at: Long): Boolean =
        dao.receiveSnooze(id, revision, at) == 1

    override suspend fun cancelPlans(id: String) {
        dao.markPlansForCancellation(id)
    }

    override suspend fun insert(plan: AlarmReservationPlan) {
        // Wraps the single plan in a one-element list so the batch insert can be reused.
        dao.insertReservationPlans(listOf(plan))
    }
}
