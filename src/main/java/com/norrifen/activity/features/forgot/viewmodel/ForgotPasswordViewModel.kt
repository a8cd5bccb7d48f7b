/*
 * Asks LoginRepository, on the IO dispatcher, to send a reset for a forgotten password or the
 * forgotten username. Each response is posted to its own LiveData and any error to the shared
 * failure. channel is passed through unchanged as a String.
 */
package com.norrifen.activity.features.forgot.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.login.data.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Asks the backend to send a forgotten password's reset or a forgotten username by SMS or e-mail. */
class ForgotPasswordViewModel(private val repository: LoginRepository) : ViewModel() {
    val forgotPasswordResponse = MutableLiveData<BaseResponse>()
    val forgotUserNameResponse = MutableLiveData<BaseResponse>()
    val failure = MutableLiveData<Failure>()

    /**
     * The account is identified by the phone number together with the username.
     */
    fun forgotPassword(msisdn: String, username: String, channel: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.forgotPassword(msisdn, username, channel).fold({ failure.postValue(it) }, { forgotPasswordResponse.postValue(it) })
        }
    }

    /**
     * Here the account is identified by the phone number together with the national ID.
     */
    fun forgotUserName(msisdn: String, nationalId: String, channel: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.forgotUserName(msisdn, nationalId, channel).fold({ failure.postValue(it) }, { forgotUserNameResponse.postValue(it) })
        }
    }
}
