/*
 * Switches sound on or off through the bulk actions.
 */
package com.example.yobirin

suspend fun setSoundAction(
    actions: BulkEventActions,
    enabled: Boolean,
): BulkResult = actions.setSound(enabled)
