/*
 * Three fixed states: unknown, no discontinuity observed, or discontinuity observed.
 */
package com.example.yobirin

enum class ScopeObservation {
    UNKNOWN,
    NO_DISCONTINUITY_OBSERVED,
    DISCONTINUITY_OBSERVED
}
