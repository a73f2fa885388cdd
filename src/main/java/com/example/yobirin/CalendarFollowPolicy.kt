/*
 * Expiry deletion decided from its arguments alone.
 */
package com.example.yobirin

/** 期限切れ削除を判定するDB-free policy。 */
object CalendarFollowPolicy {
    /**
     * Only disabled entries expire, and expiresAt equal to now counts as expired.
     */
    fun deleteExpired(enabled: Boolean, expiresAt: Long, now: Long): Boolean =
        !enabled && expiresAt <= now
}
