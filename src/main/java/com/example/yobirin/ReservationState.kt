/*
 * Five reservation states, from pending and applied to failed or cancelled.
 */
package com.example.yobirin

enum class ReservationState {
    PENDING,
    APPLIED,
    CANCEL_PENDING,
    FAILED,
    CANCELLED
}
