/*
 * Holds the results of the loyalty calls as LiveData for the fragments. Each call goes through
 * run, which performs the repository call on the IO dispatcher and posts the success to its own
 * LiveData, or the failure to the shared failure LiveData. The signed-in line's number comes from
 * the session provider at call time. Overlapping calls for the same target finish in any order;
 * the value posted last is the one that stays.
 */
package com.norrifen.activity.features.neqaty.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.neqaty.data.remote.NeqatyRepository
import com.norrifen.activity.features.neqaty.data.remote.response.NeqatyItem
import com.norrifen.activity.features.neqaty.data.remote.response.NeqatyTransactionResponse
import com.norrifen.activity.features.neqaty.view.NeqatyHistoryFragment.NeqatyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The signed-in customer's loyalty points: transactions, points that will expire, redeeming, and the marketplace PIN. */
class NeqatySouqViewModel(private val repository: NeqatyRepository, private val sessionProvider: SessionProvider) : ViewModel() {
    /**
     * Whether the marketplace PIN was sent, as reduced by the repository.
     */
    val pinLiveData = MutableLiveData<Boolean>()
    /**
     * Shared by every call here, so observers cannot tell which request failed.
     */
    val failure = MutableLiveData<Failure>()
    val history = MutableLiveData<NeqatyTransactionResponse>()
    val item = MutableLiveData<NeqatyItem>()
    val redeemed = MutableLiveData<NeqatyTransactionResponse>()
    /**
     * Private and exposed only as LiveData through transactionsResponse.
     */
    private val expiring = MutableLiveData<NeqatyTransactionResponse>()

    private fun <T> run(call: () -> Either<Failure, T>, target: MutableLiveData<T>) {
        // postValue is used because the result arrives off the main thread.
        viewModelScope.launch(Dispatchers.IO) { call().fold({ failure.postValue(it) }, { target.postValue(it) }) }
    }

    /** The points that will expire, soonest first among them; asked for when called. */
    fun transactionsResponse(): LiveData<NeqatyTransactionResponse> {
        // Each call starts a new request for the WILL_EXPIRE_IN type with no date range and
        // returns the same LiveData, so repeated calls keep one observer target.
        run({ repository.transactions(sessionProvider.msisdn?.number, NeqatyType.WILL_EXPIRE_IN.name, null, null) }, expiring)
        return expiring
    }

    fun loadHistory(type: NeqatyType, startDate: String?, endDate: String?) =
        run({ repository.transactions(sessionProvider.msisdn?.number, type.name, startDate, endDate) }, history)

    fun loadItem(itemId: String) = run({ repository.item(itemId) }, item)

    fun redeem(itemId: String) = run({ repository.redeem(sessionProvider.msisdn?.number, itemId) }, redeemed)

    fun sendPin(userId: String?, msisdn: String?, channel: String, subService: String) =
        run({ repository.sendPin(userId, msisdn, channel, subService) }, pinLiveData)
}
