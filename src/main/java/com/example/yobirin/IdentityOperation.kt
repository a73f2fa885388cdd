/*
 * Lists identity operations; the only one is comparing a single event's name and time.
 */
package com.example.yobirin

enum class IdentityOperation { COMPARE_SINGLE_NAME_TIME }
