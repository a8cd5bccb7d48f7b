/*
 * Runs repository calls on the IO dispatcher and posts each result to its own LiveData, while
 * every failure goes to one shared failure stream. Services and submans are fetched by separate
 * calls, so a screen that wants services with their subscriptions has to wait for both before
 * joining them. Both unsubscribe kinds post to the same unsubscribed stream, so its observer
 * cannot tell from the stream alone which kind finished.
 */
package com.norrifen.activity.features.services.activesubscription.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.services.activesubscription.data.ActiveSubscriptionRepository
import com.norrifen.activity.features.services.activesubscription.data.remote.response.ActiveSubscriptionContentResponse
import com.norrifen.paymentkit.util.LineType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import response.ActiveSubscriptionServiceResponse
import response.SubmanListResponse

/** The line's value-added services, their subscriptions and content subscriptions, and unsubscribing. */
class ActiveSubscriptionViewModel(private val repository: ActiveSubscriptionRepository) : ViewModel() {

    private val activeServices = MutableLiveData<ActiveSubscriptionServiceResponse>()
    private val submans = MutableLiveData<SubmanListResponse>()
    private val contents = MutableLiveData<ActiveSubscriptionContentResponse>()
    /**
     * Shared by both unsubscribe calls.
     */
    private val unsubscribed = MutableLiveData<BaseResponse>()
    private val failure = MutableLiveData<Failure>()

    fun activeServicesResponse(): LiveData<ActiveSubscriptionServiceResponse> = activeServices
    fun submanResponse(): LiveData<SubmanListResponse> = submans
    fun activeContentResponse(): LiveData<ActiveSubscriptionContentResponse> = contents
    fun unsubscribeResponse(): LiveData<BaseResponse> = unsubscribed
    fun failure(): LiveData<Failure> = failure

    fun fetchActiveServices(msisdn: String, customerId: String) = load(activeServices) { repository.services(msisdn, customerId) }

    fun fetchSubmanList(msisdn: String, customerId: String) = load(submans) { repository.submans(msisdn, customerId) }

    fun fetchActiveContents(msisdn: String, customerId: String) = load(contents) { repository.contents(msisdn, customerId) }

    fun unsubscribe(msisdn: String, customerId: String?, mdmId: String, isPostpaid: Boolean) =
        load(unsubscribed) { repository.unsubscribe(msisdn, customerId, mdmId, isPostpaid) }

    /**
     * The LineType is reduced to its type string, and a null line type is sent as null.
     */
    fun unsubscribeContent(msisdn: String, customerId: String?, productId: String, lineType: LineType?) =
        load(unsubscribed) { repository.unsubscribeContent(msisdn, customerId, productId, lineType?.type) }

    /**
     * Every public call goes through here. postValue is needed because the coroutine runs on IO; a
     * Left goes to failure and a Right to the target.
     */
    private fun <T> load(target: MutableLiveData<T>, call: () -> Either<Failure, T>) {
        viewModelScope.launch(Dispatchers.IO) { call().fold({ failure.postValue(it) }, { target.postValue(it) }) }
    }
}
