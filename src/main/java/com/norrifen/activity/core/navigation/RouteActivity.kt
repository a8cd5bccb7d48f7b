package com.norrifen.activity.core.navigation

import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.oauth2.OAuthTokenService
import com.norrifen.activity.features.onboarding.view.OnBoardingActivity
import org.koin.android.ext.android.inject

/** The launcher: starts the token upkeep; onboarding on the first start, home after it. */
class RouteActivity : BaseRouteActivity() {

    private val navigator: Navigator by inject()
    private val sessionProvider: SessionProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the session's OAuth token fresh while the app runs.
        startService(Intent(this, OAuthTokenService::class.java))
        if (sessionProvider.isFirstStart()) {
            startActivity(OnBoardingActivity.createIntent(this, arrayListOf()))
        } else {
            navigator.navigateToHome(this, false)
        }
        finish()
    }
}
