package com.norrifen.activity.domain.support.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.support.data.SupportRepository
import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The help section's support entries. */
class SupportViewModel(private val repository: SupportRepository) : ViewModel() {
    val supportResponse = MutableLiveData<HelpSectionResponse>()
    val failure = MutableLiveData<Failure>()

    fun loadSupport() {
        viewModelScope.launch(Dispatchers.IO) { repository.getHelpSection().fold({ failure.postValue(it) }, { supportResponse.postValue(it) }) }
    }
}
