package com.example.yobirin

/** Only READER_TRIAL_ONLY lets the identity evaluator produce a candidate. */
enum class GoogleProfile { UNVALIDATED, READER_TRIAL_ONLY }
