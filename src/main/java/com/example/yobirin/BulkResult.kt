/*
 * Outcome kinds a bulk operation can report, including cancellation and pending cleanup.
 */
package com.example.yobirin

enum class BulkResult { UPDATED, DELETED, NOTHING, CANCELLED, CHANGED, CLEANUP_PENDING }
