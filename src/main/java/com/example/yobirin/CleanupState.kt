/*
 * Tracks a cleanup's progress as one of three states: pending, failed or complete.
 */
package com.example.yobirin

enum class CleanupState {
    PENDING,
    FAILED,
    COMPLETE
}
