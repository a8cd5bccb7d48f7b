/*
 * Runs login-related repository calls on the IO dispatcher and posts each success to one of three
 * LiveData streams, while every failure goes to one shared failure stream. All three login
 * variants feed authResponse, while code verification and code resend each have their own stream,
 * so observers can tell which step answered by which stream fires.
 */
package com.norrifen.activity.features.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.features.login.data.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The sign-in steps: authResponse answers a login, loginResult an SMS code, resendResult a new code. */
class CustomerProfileViewModel(private val repository: LoginRepository) : ViewModel() {

    /**
     * Private mutable holders are exposed below only as read-only LiveData.
     */
    private val authResponseData = MutableLiveData<AuthResponse>()
    private val loginResultData = MutableLiveData<AuthResponse>()
    private val resendResultData = MutableLiveData<AuthResponse>()
    private val failureData = MutableLiveData<Failure>()
    val authResponse: LiveData<AuthResponse> = authResponseData
    val loginResult: LiveData<AuthResponse> = loginResultData
    val resendResult: LiveData<AuthResponse> = resendResultData
    val failure: LiveData<Failure> = failureData

    fun login(username: String, password: String) = run(authResponseData) { repository.login(username, password) }

    fun quickLogin(msisdn: String, tenantId: String) = run(authResponseData) { repository.quickLogin(msisdn, tenantId) }

    fun loginWithIqama(msisdn: String, idNumber: String) = run(authResponseData) { repository.idLogin(msisdn, idNumber) }

    fun verify(msisdn: String, otp: String, reference: String, sessionId: String) =
        run(loginResultData) { repository.verify(msisdn, otp, reference, sessionId) }

    fun resend(msisdn: String, sessionId: String, reference: String, channel: String) =
        run(resendResultData) { repository.resend(msisdn, sessionId, reference, channel) }

    private fun <T> run(target: MutableLiveData<T>, call: () -> Either<Failure, T>) {
        // postValue is used because the block runs off the main thread. A Left goes to failureData
        // and a Right to the target.
        viewModelScope.launch(Dispatchers.IO) { call().fold({ failureData.postValue(it) }, { target.postValue(it) }) }
    }
}
