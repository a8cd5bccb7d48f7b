/*
 * Loads the special offer on the IO dispatcher and posts it, or the failure, to LiveData.
 */
package com.norrifen.activity.features.onboarding.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.onboarding.data.SpecialOfferRepository
import com.norrifen.activity.features.splash.data.remote.response.SpecialRechargeAMT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpecialOfferViewModel(private val repository: SpecialOfferRepository) : ViewModel() {
    private val _offer = MutableLiveData<SpecialRechargeAMT>()
    val offer: LiveData<SpecialRechargeAMT> = _offer
    private val _failure = MutableLiveData<Failure>()
    val failure: LiveData<Failure> = _failure

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            // A successful call with a null offer posts nothing, so observers of offer and failure
            // both stay silent.
            repository.specialOffer().fold({ _failure.postValue(it) }, { offer -> if (offer != null) _offer.postValue(offer) })
        }
    }
}
