/*
 * Runs a bulk action, maps its result to a message resource id, and clears the busy flag however
 * the action ends.
 */
package com.example.yobirin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

suspend fun runBulk(
    action: suspend () -> BulkResult,
    bulkMessage: MutableState<Int?>,
    bulkBusy: MutableState<Boolean>
) {
    try {
        bulkMessage.value = when (action()) {
            BulkResult.UPDATED -> R.string.bulk_saved
            BulkResult.DELETED -> R.string.bulk_deleted
            BulkResult.NOTHING -> R.string.bulk_nothing
            // A cancelled result clears any earlier message instead of showing one.
            BulkResult.CANCELLED -> null
            BulkResult.CHANGED -> R.string.bulk_changed
            BulkResult.CLEANUP_PENDING -> R.string.bulk_cleanup_pending
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than shown as a failure.
        throw e
    } catch (_: Exception) {
        bulkMessage.value = R.string.bulk_failed
    } finally {
        bulkBusy.value = false
    }
}
