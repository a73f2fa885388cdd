/*
 * Suspending contract for bulk deletion and for setting every sound or vibration flag.
 */
package com.example.yobirin

interface BulkEventStore { suspend fun deleteConfirmed(ids: Set<String>): List<RegisteredEvent>?; suspend fun setSound(enabled: Boolean): Int; suspend fun setVibration(enabled: Boolean): Int }
