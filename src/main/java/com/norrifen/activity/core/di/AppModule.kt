package com.norrifen.activity.core.di

import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.NetworkHandler
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.settings.AppSettings
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** CURRENT_ENV with the closing slash that Retrofit needs. */
private fun baseUrl() = if (CURRENT_ENV.endsWith("/")) CURRENT_ENV else "$CURRENT_ENV/"

val appModule = module {
    single { SessionProvider(androidContext()) }
    single { Navigator(get()) }
    single { AppSettings(get()) }
    single { NetworkHandler(androidContext()) }
    single { OkHttpClient.Builder().addInterceptor(get<SessionProvider>().authInterceptor()).build() }
    // Built from CURRENT_ENV when first asked for; each call is then moved onto the CURRENT_ENV of
    // its moment, so a later switch (EnvironmentActivity) carries every call after it.
    single {
        val base = HttpUrl.get(baseUrl()).toString()
        Retrofit.Builder()
            .baseUrl(base)
            .client(get<OkHttpClient>().newBuilder().addInterceptor { chain ->
                val url = chain.request().url().toString()
                val moved = if (url.startsWith(base)) baseUrl() + url.removePrefix(base) else url
                chain.proceed(chain.request().newBuilder().url(moved).build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    single { LanguageManager(get<Retrofit>().create(LanguageManager.Api::class.java)) }
}
