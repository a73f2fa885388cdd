/*
 * Room access to three tables: one follow-request row and consent rows keyed by id, plus stable
 * observations keyed by registrationId. Every insert uses REPLACE, so writing a row whose key
 * already exists overwrites it rather than failing. Single-row reads return null when nothing
 * matches, and the two observe methods return Flows that Room re-emits whenever the consent table
 * changes.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CalendarAutoDao {
    /**
     * Null means no row with id 0 exists, for example after clearRequest.
     */
    @Query("SELECT * FROM calendar_auto_request WHERE id = 0") suspend fun request(): CalendarFollowRequest?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putRequest(row: CalendarFollowRequest)
    @Query("DELETE FROM calendar_auto_request WHERE id = 0") suspend fun clearRequest()
    /**
     * consent, applicationConsent and executionConsent read rows 0, 1 and 2.
     */
    @Query("SELECT * FROM calendar_auto_consent WHERE id = 0") suspend fun consent(): CalendarAutoConsent?
    @Query("SELECT * FROM calendar_auto_consent WHERE id = 0") suspend fun applicationConsent(): CalendarAutoConsent?
    @Query("SELECT * FROM calendar_auto_consent WHERE id = 0") suspend fun executionConsent(): CalendarAutoConsent?
    @Query("SELECT * FROM calendar_auto_consent WHERE id = 0") fun observeConsent(): Flow<CalendarAutoConsent?>
    /**
     * Emits every consent row.
     */
    @Query("SELECT * FROM calendar_auto_consent WHERE id = 0") fun observeConsents(): Flow<List<CalendarAutoConsent>>
    /**
     * Since id is the primary key, each id keeps at most one consent row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putConsent(row: CalendarAutoConsent)
    /**
     * Returns null when no observation is stored for that registrationId.
     */
    @Query("SELECT * FROM calendar_auto_observation WHERE registrationId = :id")
    suspend fun observation(id: String): CalendarStableObservation?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putObservation(row: CalendarStableObservation)
    @Query("DELETE FROM calendar_auto_observation WHERE registrationId = :id")
    suspend fun clearObservation(id: String)
    /**
     * Deletes all observation rows, whereas clearObservation removes only one registration's row.
     */
    @Query("DELETE FROM calendar_auto_observation") suspend fun clearObservations()
}
