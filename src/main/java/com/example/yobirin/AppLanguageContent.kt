/*
 * Builds a Configuration from the AppCompat application locales, or from the system locales when
 * none are set. It then passes that configuration, along with a themed context built on it, to the
 * composable content. AppLanguages.changeVersion is read as a remember key, so selecting a
 * language rebuilds both. Each change in the resulting language tags requests a widget refresh.
 */
@file:JvmName("AppLanguageKt")

package com.example.yobirin

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import android.view.ContextThemeWrapper

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.LocaleListCompat

/**
 * Compose の文字列解決を [AppCompatDelegate] が保持する言語に同期する。
 * 言語が変わるとウィジェットの更新も要求する。
 */
@Composable
fun AppLanguageContent(activity: Context, content: @Composable () -> Unit) {
    val baseConfiguration = LocalConfiguration.current
    val version = AppLanguages.changeVersion
    // The version key is needed because getApplicationLocales is not observable state, and without
    // it a selection would not recompose.
    val configuration = remember(baseConfiguration, version) {
        val locales = AppCompatDelegate.getApplicationLocales()
            .takeIf { !it.isEmpty }
            ?: LocaleManagerCompat.getSystemLocales(activity)
        Configuration(baseConfiguration).apply {
            setLocales(LocaleList.forLanguageTags(locales.toLanguageTags()))
        }
    }
    // ApplyOverrideConfiguration must run before the wrapper's resources are first used, which is
    // why it sits inside this remember block.
    val localizedContext = remember(configuration) {
        ContextThemeWrapper(activity, R.style.Theme_Yobirin).also {
            it.applyOverrideConfiguration(configuration)
        }
    }
    // Runs on first composition and again whenever the effective tags change.
    LaunchedEffect(configuration.locales.toLanguageTags()) {
        NextEventWidgetUpdates.request(activity.applicationContext)
    }
    CompositionLocalProvider(
        LocalContext provides localizedContext,
        LocalConfiguration provides configuration,
        content = content,
    )
}
