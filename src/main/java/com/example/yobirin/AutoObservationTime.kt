/*
 * Bundles a wall-clock reading, an elapsed-time reading and a boot string.
 */
package com.example.yobirin

data class AutoObservationTime(val wallMillis: Long, val elapsedMillis: Long, val boot: String)
