/*
 * Room access to stored registration baselines, keyed by registration id.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CalendarBaselineDao {
    /**
     * On a key conflict the insert aborts with an exception, so an existing baseline is never
     * replaced.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRegistrationBaseline(baseline: CalendarRegistrationBaseline)

    /**
     * Returns null when no baseline row exists for the id.
     */
    @Query("SELECT * FROM calendar_registration_baseline WHERE registrationId = :id")
    suspend fun getRegistrationBaseline(id: String): CalendarRegistrationBaseline?

}
