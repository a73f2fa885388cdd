package com.example.yobirin

/**
 * Kinds of identity basis; NONE means none was established.
 */
internal enum class IdentityBasis { NONE, GOOGLE_SCOPED_SYNC_CANDIDATE }
