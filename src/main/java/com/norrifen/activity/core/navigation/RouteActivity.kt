package com.norrifen.activity.core.navigation

import android.os.Bundle
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.onboarding.view.OnBoardingActivity
import org.koin.android.ext.android.inject

/** The launcher: onboarding on the first start, home after it. */
class RouteActivity : BaseRouteActivity() {

    private val navigator: Navigator by inject()
    private val sessionProvider: SessionProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sessionProvider.isFirstStart()) {
            startActivity(OnBoardingActivity.createIntent(this, arrayListOf()))
        } else {
            navigator.navigateToHome(this, false)
        }
        finish()
    }
}
