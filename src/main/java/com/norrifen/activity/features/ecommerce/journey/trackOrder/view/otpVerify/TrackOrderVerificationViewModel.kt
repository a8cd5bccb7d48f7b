/*
 * Drives the track-order code screen. resendOtp and the three verify methods each run a repository
 * call on an IO thread, set loading around it, and post the outcome. A plain check posts the
 * orders, an action check posts true to otpVerified, and any failure is turned into a Scenario.
 */
package com.norrifen.activity.features.ecommerce.journey.trackOrder.view.otpVerify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.ecommerce.journey.trackOrder.data.TrackOrderRepository
import com.norrifen.serviceskit.core.error.ServiceError
import com.norrifen.serviceskit.core.scenario.Scenario
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.Action
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.TrackOrderItem
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.model.TrackOrderScenario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Checks a track-order SMS code: the orders for a plain check, the verdict for an action; asks for a new code. */
class TrackOrderVerificationViewModel(private val repository: TrackOrderRepository) : ViewModel() {
    val orderList = MutableLiveData<List<TrackOrderItem>>()
    val otpCaptured = MutableLiveData<Boolean>()
    val otpVerified = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val otpSent = MutableLiveData<Boolean>()
    val scenario = MutableLiveData<Scenario>()

    /**
     * The order matters: ECOM_INVALID_OTP also starts with ECOM_, so it must be tested first to
     * give InvalidOtp. Other ECOM_ codes become a ServiceError with the code and message. Every
     * other failure, server or not, becomes RequestFailed.
     */
    private fun scenarioOf(failure: Failure) = when {
        failure is Failure.ServerError && failure.errorCode == INVALID_OTP -> TrackOrderScenario.InvalidOtp
        failure is Failure.ServerError && failure.errorCode.startsWith("ECOM_") -> ServiceError(failure.errorCode, failure.errorMessage)
        else -> TrackOrderScenario.RequestFailed
    }

    fun resendOtp(customerId: String) = viewModelScope.launch(Dispatchers.IO) {
        // Both loading posts come from one coroutine. LiveData may deliver only the later false if
        // the main thread has not run in between.
        loading.postValue(true)
        repository.sendOtp(customerId).fold({ scenario.postValue(scenarioOf(it)) }, { otpSent.postValue(true) })
        loading.postValue(false)
    }

    /**
     * Shared by the three public verify methods. The action's enum name is sent as a string.
     * Success is judged from the call succeeding, and the response's verified field is not read
     * here.
     */
    private fun verify(otp: String, action: Action?, onVerified: (List<TrackOrderItem>) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        loading.postValue(true)
        repository.verifyOtp(otp, action?.name).fold({ scenario.postValue(scenarioOf(it)) }, { onVerified(it.orders) })
        loading.postValue(false)
    }

    fun verifyOtp(otp: String) = verify(otp, null) { orderList.postValue(it) }

    /**
     * Posts only true on success. A failure goes to scenario, so otpVerified never receives false
     * here.
     */
    fun verifyChangeDeliveryOtp(otp: String) = verify(otp, Action.CHANGE_DELIVER) { otpVerified.postValue(true) }

    fun verifyCancelMnpTransferOtp(otp: String) = verify(otp, Action.CANCEL_MNP_TRANSFER) { otpVerified.postValue(true) }

    companion object {
        /**
         * The server code that marks a wrong code and is mapped to InvalidOtp.
         */
        const val INVALID_OTP = "ECOM_INVALID_OTP"
    }
}
