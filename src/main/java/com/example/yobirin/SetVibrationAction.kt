/*
 * Switches vibration on or off through the bulk actions.
 */
package com.example.yobirin

suspend fun setVibrationAction(
    actions: BulkEventActions,
    enabled: Boolean,
): BulkResult = actions.setVibration(enabled)
