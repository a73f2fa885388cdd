package com.example.yobirin

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All screen content is placed inside AppLanguageContent, which is given this activity.
        setContent {
            AppLanguageContent(activity = this) {
                Unit.MainContent()
            }
        }
    }
}
