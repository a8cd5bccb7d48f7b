/*
 * Calls the OAuth endpoints with the refresh token read from the stored "OAuthToken" preference.
 * Both calls run on the IO dispatcher and post to private LiveData exposed read-only. A refreshed
 * token goes to token and a refresh failure goes to failure. A logout always ends in logoutStatus,
 * whether it succeeds or fails.
 */
package com.norrifen.activity.features.oauth2.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.features.oauth2.data.remote.OAuthApi
import com.norrifen.activity.features.oauth2.data.remote.request.OAuth2Request
import com.norrifen.activity.features.oauth2.data.remote.response.Status
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import com.norrifen.activity.features.oauth2.domain.GrantType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Refreshes the stored OAuth token with its refresh token, and revokes it on logout. */
class AuthViewModel(private val context: Context, private val api: OAuthApi) : ViewModel() {

    /**
     * An empty subclass, used only to reach BaseRepository.request.
     */
    private val repository = object : BaseRepository() {}
    private val tokenData = MutableLiveData<TokenResponse>()
    private val failureData = MutableLiveData<Failure>()
    private val logoutStatusData = MutableLiveData<Status>()
    val token: LiveData<TokenResponse> = tokenData
    val failure: LiveData<Failure> = failureData
    val logoutStatus: LiveData<Status> = logoutStatusData

    /**
     * Parses the stored JSON on each call; no stored token, or a stored one with a null refresh
     * token, gives "". A value that is not valid JSON makes Gson throw.
     */
    private fun refreshTokenStored(): String =
        PlatformPreferences.getInstance(context).getString("OAuthToken", null)
            ?.let { Gson().fromJson(it, TokenResponse::class.java).refreshToken } ?: ""

    fun refreshToken() {
        viewModelScope.launch(Dispatchers.IO) {
            // On success the received time is set to the device clock, replacing whatever the
            // response carried.
            repository.request(api.token(OAuth2Request(GrantType.REFRESH_TOKEN, refreshTokenStored())), { it }, TokenResponse(null, null, "", 0))
                .fold({ failureData.postValue(it) }, { tokenData.postValue(it.copy(timestampReceived = System.currentTimeMillis())) })
        }
    }

    /** The session ends here whatever the backend answers, so a refused logout is a status too. */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.request(api.logout(OAuth2Request(GrantType.REFRESH_TOKEN, refreshTokenStored())), { it }, Status())
                .fold({ logoutStatusData.postValue(Status((it as? Failure.ServerError)?.errorCode ?: "MBE_-001")) }, { logoutStatusData.postValue(it) })
        }
    }
}
