/*
 * Loads the signed-in line's outstanding amount once, when the view model is created. It chooses
 * the FTTH inquiry or the general outstanding call from the session's line category, and posts the
 * result or the failure to one of three LiveData exposed through getters. Nothing reloads later,
 * so a fresh figure needs a new instance.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.OutStandingEntity
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.PostpaidOutstandingInquiryResponse
import com.norrifen.activity.features.shop.data.remote.ShopRepository
import com.norrifen.paymentkit.util.LinePackageCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Loads the signed-in line's balance or bill when made: fibre lines ask the fibre inquiry. */
class DashboardViewModel(private val repository: ShopRepository, sessionProvider: SessionProvider) : ViewModel() {

    private val outStanding = MutableLiveData<OutStandingEntity>()
    private val ftthOutstanding = MutableLiveData<PostpaidOutstandingInquiryResponse>()
    private val failure = MutableLiveData<Failure>()

    init {
        // With no signed-in number or no line info, the request is skipped and none of the three
        // LiveData ever gets a value.
        val msisdn = sessionProvider.msisdn?.number
        val line = sessionProvider.sessionLineInfo
        if (msisdn != null && line != null) viewModelScope.launch(Dispatchers.IO) {
            // FTTH lines fill only ftthOutstanding and other lines only outStanding, so an
            // observer of the other getter never fires.
            if (line.linePackageCategory == LinePackageCategory.FTTH) {
                // postValue is used because this runs on an IO thread.
                repository.ftthOutstanding(msisdn).fold({ failure.postValue(it) }, { ftthOutstanding.postValue(it) })
            } else {
                repository.outstanding(msisdn).fold({ failure.postValue(it) }, { outStanding.postValue(it) })
            }
        }
    }

    /**
     * Read-only views of the private LiveData, so observers cannot post values.
     */
    fun getOutStanding(): LiveData<OutStandingEntity> = outStanding
    fun getFtthOutstandingInquiry(): LiveData<PostpaidOutstandingInquiryResponse> = ftthOutstanding
    fun getFailure(): LiveData<Failure> = failure
}
