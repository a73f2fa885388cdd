/*
 * Lists three completion outcomes for URI job handling: REPLACED, FINISHED, RETRY.
 */
package com.example.yobirin

internal enum class UriJobCompletion {
    REPLACED,
    FINISHED,
    RETRY
}
