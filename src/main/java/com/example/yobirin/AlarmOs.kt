/*
 * Interface over OS alarm calls for plans and legacy cleanup.
 */
package com.example.yobirin

interface AlarmOs {
    fun cancel(plan: AlarmReservationPlan)
    fun schedule(plan: AlarmReservationPlan)
    fun cancelLegacy(cleanup: LegacyAlarmCleanup)
}
