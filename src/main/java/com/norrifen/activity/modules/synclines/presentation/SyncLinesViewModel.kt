/*
 * Loads the user's lines on the IO dispatcher and posts either the subscription list or the
 * failure to its own LiveData, so the screen observes two streams and learns which one fired.
 */
package com.norrifen.activity.modules.synclines.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.account.data.AccountRepository
import com.norrifen.activity.modules.subscriptions.model.Subscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SyncLinesViewModel(private val repository: AccountRepository) : ViewModel() {
    private val _subscriptions = MutableLiveData<List<Subscription>>()
    val subscriptions: LiveData<List<Subscription>> = _subscriptions
    private val _failures = MutableLiveData<Failure>()
    val failures: LiveData<Failure> = _failures

    fun fetchLines(accessToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue rather than setValue, since this runs off the main thread; the first fold
            // branch handles the failure.
            repository.lines(accessToken).fold({ _failures.postValue(it) }, { _subscriptions.postValue(it) })
        }
    }
}
