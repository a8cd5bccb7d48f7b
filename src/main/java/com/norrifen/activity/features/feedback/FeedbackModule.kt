/*
 * Sends a feedback vote through FeedbackRepository and registers the view model and repository
 * with Koin. On success the view model posts the vote that was sent, not the server's response,
 * and on error it posts the Failure.
 */
package com.norrifen.activity.features.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.feedback.data.FeedbackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

class FeedbackViewModel(private val repository: FeedbackRepository) : ViewModel() {
    private val _sent = MutableLiveData<Boolean>()
    val sent: LiveData<Boolean> = _sent
    private val _failure = MutableLiveData<Failure>()
    val failure: LiveData<Failure> = _failure

    fun send(helpful: Boolean, source: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // _sent receives the helpful flag of this request, so observers see true or false. The
            // id in FeedbackResponse is dropped.
            repository.send(helpful, source).fold({ _failure.postValue(it) }, { _sent.postValue(helpful) })
        }
    }
}

val feedbackModule = module {
    // The two arguments resolve by type to a NetworkHandler and a Retrofit.
    single { FeedbackRepository(get(), get()) }
    viewModel { FeedbackViewModel(get()) }
}
