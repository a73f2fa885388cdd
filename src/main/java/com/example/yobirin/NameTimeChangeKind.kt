/*
 * Outcomes of a name-or-time change check: unchanged, updated or deferred.
 */
package com.example.yobirin

enum class NameTimeChangeKind {
    UNCHANGED,
    UPDATED,
    DEFERRED
}
