/*
 * Stores the app language in AppCompatDelegate and exposes a Compose state counter. The counter
 * bumps on each real change, so composables keyed on it recompute.
 */
package com.example.yobirin

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat

object AppLanguages {
    private var changeVersionState by mutableIntStateOf(0)
    val changeVersion: Int
        get() = changeVersionState

    fun current(): AppLanguage =
        AppLanguage.fromTags(AppCompatDelegate.getApplicationLocales().toLanguageTags())

    fun select(language: AppLanguage) {
        // Selecting the language already in effect leaves both the locales and the counter
        // untouched.
        if (current() != language) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag))
            changeVersionState++
        }
    }

    fun context(context: Context): Context = ContextCompat.getContextForLanguage(context)
}
