/*
 * Deletes the confirmed ids through the bulk actions and returns their BulkResult.
 */
package com.example.yobirin

suspend fun deleteConfirmedAction(
    actions: BulkEventActions,
    ids: Set<String>,
): BulkResult = actions.deleteConfirmed(ids)
