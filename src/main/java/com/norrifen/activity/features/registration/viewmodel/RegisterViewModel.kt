/*
 * Sends a registration request on the IO dispatcher and posts the outcome to separate success and
 * failure LiveData.
 */
package com.norrifen.activity.features.registration.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.login.data.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Creates an account at the backend. */
class RegisterViewModel(private val repository: LoginRepository) : ViewModel() {
    private val registrationResult = MutableLiveData<Boolean>()
    private val failure = MutableLiveData<Failure>()

    /**
     * Read-only view, so only this view model posts results.
     */
    fun getRegistrationResult(): LiveData<Boolean> = registrationResult

    fun getFailure(): LiveData<Failure> = failure

    fun registerUser(username: String, email: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The repository's success value is dropped; observers only see true, and false is
            // never posted.
            repository.register(username, email, password).fold({ failure.postValue(it) }, { registrationResult.postValue(true) })
        }
    }
}
