/*
 * Runs the post lambda and, on SecurityException, runs fallback only when fullScreenAllowed; e.g.
 * a rejected post with fullScreenAllowed false returns false without calling fallback.
 */
package com.example.yobirin

internal object AlarmControlPost {
    /**
     * A rejected post (SecurityException) is retried once through fallback when a full-screen
     * intent was attached. Returns false if the post is still rejected.
     */
    fun post(fullScreenAllowed: Boolean, post: () -> Unit, fallback: () -> Unit): Boolean = try {
        post()
        true
    } catch (_: SecurityException) {
        fullScreenAllowed && try {
            fallback()
            true
        } catch (_: SecurityException) {
            false
        }
    }
}
