/*
 * Fetches a language's error-code map from the errors endpoint, caches it per language, and looks
 * up codes in it on an IO coroutine.
 */
package com.norrifen.activity.core.language

import com.norrifen.activity.core.platform.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Turns the backend's error codes into its messages in a language; each language's list is fetched once. */
class LanguageManager(private val api: Api) {

    interface Api {
        @GET("errors")
        fun errorMessages(@Query("lang") lang: String): Call<Map<String, String>>
    }

    private val messages = mutableMapOf<Language, Map<String, String>>()

    fun getErrorMessage(errorCode: String, language: Language): Deferred<String> = CoroutineScope(Dispatchers.IO).async {
        // A failed or empty fetch is not cached, so the next call tries again. An unknown code, or
        // no list at all, yields the code itself.
        val list = messages[language]
            ?: runCatching { api.errorMessages(language.name).execute().body() }.getOrNull()?.also { messages[language] = it }
        list?.get(errorCode) ?: errorCode
    }
}
