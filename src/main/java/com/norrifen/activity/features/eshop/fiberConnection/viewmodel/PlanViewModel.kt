/*
 * Runs each plan and cart call of the e-shop on the IO dispatcher. On success it posts the result
 * to the LiveData for that step; on any error it posts to the single shared failure. Nothing here
 * puts the steps in order: each public method starts its call at once, so two calls can overlap
 * and finish in either order. The steps are checking eligibility, sending and validating the code,
 * fetching the item meta and adding to the cart.
 */
package com.norrifen.activity.features.eshop.fiberConnection.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.features.eshop.data.EShopRepository
import com.norrifen.activity.features.eshop.data.remote.response.SubsidySuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ItemMetaResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckSheetData
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanSubmitRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ValidateOtpRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.AddItemResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EligibilityCheckSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.OtpSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.ValidateOtpSuccessResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The cart and the steps of buying a device with a subsidised plan. */
class PlanViewModel(private val repository: EShopRepository) : ViewModel() {
    val addItemData = MutableLiveData<AddItemResponse>()
    val itemMetaData = MutableLiveData<ItemMetaResponse>()
    val subsidyData = MutableLiveData<SubsidySuccessResponse>()
    val eligibilityData = MutableLiveData<EligibilityCheckSuccessResponse>()
    val validateOtpData = MutableLiveData<ValidateOtpSuccessResponse>()
    val otpData = MutableLiveData<OtpSuccessResponse>()
    /**
     * All six calls share this LiveData, so the view model itself keeps no record of which call
     * failed.
     */
    val failure = MutableLiveData<Failure>()

    /**
     * The call is passed as a lambda so that it runs inside the coroutine on IO, not on the
     * caller's thread. fold posts a Left to failure and a Right to into, and postValue is needed
     * because this runs off the main thread. The method returns the launched Job.
     */
    private fun <T> run(into: MutableLiveData<T>, call: () -> Either<Failure, T>) = viewModelScope.launch(Dispatchers.IO) {
        call().fold({ failure.postValue(it) }, { into.postValue(it) })
    }

    /**
     * Keeps the repository's (item, cartKey) order; the API's different order is handled in
     * EShopRepository.
     */
    fun addItem(item: PlanCheckSheetData, cartKey: String) = run(addItemData) { repository.addItem(item, cartKey) }
    fun getSubsidyPlans() = run(subsidyData) { repository.subsidy() }
    fun checkEligibility(lang: String, request: PlanCheckRequest) = run(eligibilityData) { repository.eligibility(lang, request) }
    fun sendOtp(lang: String, request: PlanSubmitRequest) = run(otpData) { repository.sendOtp(lang, request) }
    fun validateOtp(lang: String, request: ValidateOtpRequest) = run(validateOtpData) { repository.validateOtp(lang, request) }
    /**
     * The identifiers are Strings here, while PlanCheckRequest and the other requests carry
     * offerId and productId as Ints.
     */
    fun getItemMeta(offerId: String, mobileNumber: String, productId: String) = run(itemMetaData) { repository.itemMeta(offerId, mobileNumber, productId) }
}
