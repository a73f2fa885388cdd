/*
 * Storage operations an alarm receiver calls: lookups by id for cutovers, plans and events, and
 * updates keyed by id and schedule revision. transaction takes a suspending block and returns its
 * value.
 */
package com.example.yobirin

interface AlarmReceptionStore {
    suspend fun <T> transaction(block: suspend () -> T): T
    suspend fun cutover(id: String): AlarmCutover?
    suspend fun controls(id: String): List<AlarmReservationPlan>
    suspend fun plan(id: String): AlarmReservationPlan?
    suspend fun event(id: String): RegisteredEvent?
    suspend fun dayBefore(id: String, revision: Long, now: Long): Boolean
    /**
     * Besides id and revision, ring takes an expected string and the current time.
     */
    suspend fun ring(id: String, revision: Long, expected: String, now: Long): Boolean
    suspend fun snooze(id: String, revision: Long, at: Long): Boolean
    suspend fun stop(id: String, revision: Long, now: Long): Boolean
    suspend fun claim(id: String): Boolean
    suspend fun insert(plan: AlarmReservationPlan)
    suspend fun cancelPlans(id: String)
}
