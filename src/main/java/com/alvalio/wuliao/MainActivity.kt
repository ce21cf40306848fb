/*
 * Starts the app: initializes the auth repository, attaches the deep-link handler and passes it
 * the launch intent's data (possibly null), then shows edge-to-edge Compose root content.
 */
package com.alvalio.wuliao

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import unnamed.DeepLinkHandler
import unnamed.AuthRepository
import unnamed.RootScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthRepository.init(this)
        DeepLinkHandler.attach(this)
        DeepLinkHandler.handle(this, intent?.data)
        enableEdgeToEdge()
        setContent { RootScreen() }
    }
}
