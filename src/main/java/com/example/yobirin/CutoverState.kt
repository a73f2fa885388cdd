/*
 * Enumerates the seven states in which a cutover can be recorded.
 */
package com.example.yobirin

enum class CutoverState {
    PENDING,
    PREPARING,
    NEW_READY,
    CLEANUP_PENDING,
    COMPLETE,
    FAILED,
    DELETED
}
