/*
 * Sets up process-wide state when the application starts. It stores itself as the static instance,
 * picks the API base address, then starts the Koin container with every feature module. The
 * environment choice must come before startKoin, because the Retrofit single in appModule reads
 * CURRENT_ENV when it is first built.
 */
package com.norrifen.activity

import android.app.Application
import com.norrifen.activity.core.di.appModule
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.features.dashboard.view.dashboard.searchModule
import com.norrifen.activity.features.neqaty.neqatyModule
import com.norrifen.activity.features.dashboard.view.usage.usageModule
import com.norrifen.activity.features.onboarding.onboardingModule
import com.norrifen.paymentkit.paymentModule
import com.norrifen.activity.features.login.loginModule
import com.norrifen.activity.features.oauth2.oauthModule
import com.norrifen.activity.features.payment.rechargeModule
import com.norrifen.activity.features.eshop.eshopModule
import org.greenrobot.eventbus.EventBus
import com.norrifen.activity.features.shop.shopModule
import com.norrifen.activity.features.account.accountModule
import com.norrifen.activity.features.feedback.feedbackModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class NorrifenApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // getInstance throws UninitializedPropertyAccessException if it is called before this
        // assignment runs.
        instance = this
        // The environment saved on EnvironmentActivity, unless the run names one (norrifen.env).
        if (System.getProperty("norrifen.env") == null)
            getSharedPreferences("ENVT_SHARED_PREF", MODE_PRIVATE).getString("SELECTED_ENVIRONMENT", null)?.let { CURRENT_ENV = it }
        // Any container already running in this process is stopped first, since startKoin throws
        // when Koin is already started.
        stopKoin()
        startKoin {
            androidContext(this@NorrifenApp)
            modules(listOf(appModule, usageModule, onboardingModule, paymentModule, loginModule, oauthModule, searchModule, neqatyModule, shopModule, rechargeModule, eshopModule, feedbackModule, accountModule))
        }
    }

    companion object {
        private lateinit var instance: NorrifenApp
        fun getInstance(): NorrifenApp = instance
        /**
         * Nothing is cached here: each read returns EventBus's process-wide default bus.
         */
        val eventBus: EventBus get() = EventBus.getDefault()
    }
}
