/*
 * Runs the account-sync steps on its own IO coroutine scope and reports results through LiveData
 * with postValue. requestOtp sends the ID, line, customer and contact numbers, and posts true on
 * success. validateOtp sends the same identifying details plus the access token, ID type and code.
 * Only a successful validation posts its result and then syncs lines. Failures from every step go
 * to the one failures LiveData.
 */
package com.norrifen.activity.modules.accountsync.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.features.account.data.AccountRepository
import com.norrifen.activity.features.account.data.remote.response.SyncLinesResponse
import com.norrifen.activity.features.account.data.remote.response.ValidateUserResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Sends the SMS code for an ID and line; a right code joins the ID's lines to the account. */
class AccountSyncUseCase(private val repository: AccountRepository) {
    /**
     * Nothing here cancels this scope, so a launched request runs to completion even after its
     * caller is gone.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val _otpRequested = MutableLiveData<Boolean>()
    val otpRequested: LiveData<Boolean> = _otpRequested
    private val _validateResult = MutableLiveData<ValidateUserResponse>()
    val validateResult: LiveData<ValidateUserResponse> = _validateResult
    private val _syncLinesResult = MutableLiveData<SyncLinesResponse>()
    val syncLinesResult: LiveData<SyncLinesResponse> = _syncLinesResult
    private val _failures = MutableLiveData<Failure>()
    val failures: LiveData<Failure> = _failures

    fun requestOtp(idNumber: String, lineNumber: String, customerId: String, contactNumber: String) {
        val body = mapOf("idNumber" to idNumber, "lineNumber" to lineNumber, "customerId" to customerId, "contactNumber" to contactNumber)
        // Each successful request posts true again, and LiveData keeps only the latest value.
        scope.launch { repository.requestOtp(body).fold({ _failures.postValue(it) }, { _otpRequested.postValue(true) }) }
    }

    fun validateOtp(idNumber: String, lineNumber: String, customerId: String, accessToken: String, idType: String, contactMsisdn: String, otp: String) {
        val body = mapOf(
            "idNumber" to idNumber, "lineNumber" to lineNumber, "customerId" to customerId, "accessToken" to accessToken,
            "idType" to idType, "contactMsisdn" to contactMsisdn, "otp" to otp
        )
        scope.launch {
            // Left carries the Failure in a, and Right carries the response in b.
            when (val validated = repository.validate(body)) {
                is Either.Left -> _failures.postValue(validated.a)
                is Either.Right -> {
                    // The validation result is posted before syncing starts, so observers see it
                    // even if the sync then fails.
                    _validateResult.postValue(validated.b)
                    // The sync call reuses the validation body, including the code.
                    repository.syncLines(body).fold({ _failures.postValue(it) }, { _syncLinesResult.postValue(it) })
                }
            }
        }
    }
}
