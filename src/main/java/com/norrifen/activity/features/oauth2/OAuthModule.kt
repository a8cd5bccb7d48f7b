/*
 * Koin wiring for OAuth: one OAuthApi created from Retrofit, and a new AuthViewModel with the app
 * context on every injection.
 */
package com.norrifen.activity.features.oauth2

import com.norrifen.activity.features.oauth2.data.remote.OAuthApi
import com.norrifen.activity.features.oauth2.viewmodel.AuthViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

val oauthModule = module {
    single { get<Retrofit>().create(OAuthApi::class.java) }
    factory { AuthViewModel(androidContext(), get()) }
}
