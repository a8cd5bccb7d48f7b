/*
 * Fetches the help section and the support contacts from SupportRepository in separate coroutines
 * on the IO dispatcher, posting each success to its own LiveData and any failure to the shared
 * failure.
 */
package com.norrifen.activity.domain.support.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.support.data.SupportRepository
import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import com.norrifen.activity.modules.support.model.response.SupportContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The help section's support entries, and the ways to contact support. */
class SupportViewModel(private val repository: SupportRepository) : ViewModel() {
    val supportResponse = MutableLiveData<HelpSectionResponse>()
    val supportContacts = MutableLiveData<List<SupportContact>>()
    /**
     * Either load can post here.
     */
    val failure = MutableLiveData<Failure>()

    fun loadSupport() {
        viewModelScope.launch(Dispatchers.IO) { repository.getHelpSection().fold({ failure.postValue(it) }, { supportResponse.postValue(it) }) }
    }

    fun loadSupportContacts() {
        // Null contacts are posted as an empty list, so observers always get a list on success.
        viewModelScope.launch(Dispatchers.IO) { repository.getSupport().fold({ failure.postValue(it) }, { supportContacts.postValue(it.contacts.orEmpty()) }) }
    }
}
