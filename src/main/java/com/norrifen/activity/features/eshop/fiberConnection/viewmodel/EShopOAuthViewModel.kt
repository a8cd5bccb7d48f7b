/*
 * Fetches the e-shop access token on the IO dispatcher and publishes the outcome: the response
 * goes to oAuthData and any Failure goes to failure. Each call to getOAuthToken starts a new
 * request in viewModelScope, which cancels the request when the view model is cleared.
 */
package com.norrifen.activity.features.eshop.fiberConnection.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.eshop.data.EShopRepository
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EShopOAuthResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The e-shop's access token. */
class EShopOAuthViewModel(private val repository: EShopRepository) : ViewModel() {
    val oAuthData = MutableLiveData<EShopOAuthResponse>()
    val failure = MutableLiveData<Failure>()

    fun getOAuthToken() = viewModelScope.launch(Dispatchers.IO) {
        repository.token().fold({ failure.postValue(it) }, { oAuthData.postValue(it) })
    }
}
