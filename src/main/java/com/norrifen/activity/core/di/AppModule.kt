package com.norrifen.activity.core.di

import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.NetworkHandler
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.settings.AppSettings
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val appModule = module {
    single { SessionProvider(androidContext()) }
    single { Navigator(get()) }
    single { AppSettings(get()) }
    single { NetworkHandler(androidContext()) }
    single { OkHttpClient.Builder().addInterceptor(get<SessionProvider>().authInterceptor()).build() }
    // Built from CURRENT_ENV when first asked for, so a base URL set before that is the one used.
    single {
        Retrofit.Builder()
            .baseUrl(if (CURRENT_ENV.endsWith("/")) CURRENT_ENV else "$CURRENT_ENV/")
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    single { LanguageManager(get<Retrofit>().create(LanguageManager.Api::class.java)) }
}
