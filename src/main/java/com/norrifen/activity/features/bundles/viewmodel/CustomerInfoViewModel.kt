/*
 * Fetches the customer record for a number through the login repository on an IO thread, and
 * exposes the record or the failure as read-only LiveData. Callers observe customerInfo and
 * failure, then call fetchCustomerInfo.
 */
package com.norrifen.activity.features.bundles.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response.RetrieveCustomerInfoResponce
import com.norrifen.activity.features.login.data.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The customer that owns a number, with the type of each line. */
class CustomerInfoViewModel(private val repository: LoginRepository) : ViewModel() {

    private val customerInfoData = MutableLiveData<RetrieveCustomerInfoResponce>()
    private val failureData = MutableLiveData<Failure>()
    val customerInfo: LiveData<RetrieveCustomerInfoResponce> = customerInfoData
    val failure: LiveData<Failure> = failureData

    fun fetchCustomerInfo(msisdn: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // fold sends the Failure side to failureData and the record to customerInfoData.
            // postValue is needed because this block runs on an IO thread. A repeated call
            // replaces the last posted value, and observers see only the latest.
            repository.customerInfo(msisdn).fold({ failureData.postValue(it) }, { customerInfoData.postValue(it) })
        }
    }
}
