/*
 * Says what an identity judgment rests on: nothing, or a Google scoped sync candidate.
 */
package com.example.yobirin

enum class IdentityBasis { NONE, GOOGLE_SCOPED_SYNC_CANDIDATE }
