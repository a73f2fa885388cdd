/*
 * Maps the app's locale tag list to one of three language choices. Each choice carries the tag
 * used to set locales and a string resource for its label.
 */
package com.example.yobirin

import java.util.Locale

enum class AppLanguage(val tag: String, val label: Int) {
    SYSTEM("", R.string.language_system),
    JAPANESE("ja", R.string.language_japanese),
    ENGLISH("en", R.string.language_english),
    ;

    companion object {
        /**
         * Only the first tag counts, so "en-US,ja" gives ENGLISH, and any other language gives
         * SYSTEM.
         */
        fun fromTags(tags: String): AppLanguage =
            when (Locale.forLanguageTag(tags.substringBefore(',')).language) {
                "ja" -> JAPANESE
                "en" -> ENGLISH
                else -> SYSTEM
            }
    }
}
