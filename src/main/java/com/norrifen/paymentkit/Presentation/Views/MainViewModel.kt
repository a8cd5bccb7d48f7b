/*
 * Holds the payment screen's step state as Compose state: the current step, the slide direction, a
 * loading flag and whether the invalid-card dialog is shown. Construction reads the pending
 * request from PaymentRequestInitiator and throws if none is set. A viewModelScope coroutine turns
 * invalid-card events from PaymentEventsBus into a shown dialog. A successful pay advances one
 * step after a pause.
 */
package com.norrifen.paymentkit.Presentation.Views

import android.app.Activity
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.paymentkit.Presentation.PaymentRequestInitiator
import com.norrifen.paymentkit.Presentation.Views.PaymentForm.PaymentFormState
import com.norrifen.paymentkit.model.PKPaymentPayload
import com.norrifen.paymentkit.model.PaymentEvent
import com.norrifen.paymentkit.shared.PaymentEventsBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

open class MainViewModel : ViewModel() {
    init {
        listenToPaymentEvents()
    }

    /**
     * Read once at construction, and amount is derived from it, so the view model cannot be built
     * without a pending request.
     */
    private val currentOp: PKPaymentPayload = PaymentRequestInitiator.currentRequest
        ?: throw Exception("No request specified")

    /**
     * Starts at 1. The step methods move it by one each, with no bounds check here.
     */
    var currentStep by mutableStateOf(1)
        private set

    // Back is enabled on every step above zero
    val backEnabled: State<Boolean> = derivedStateOf {
        currentStep > 0
    }

    /**
     * Reads isLoading inside derivedStateOf, so cancel turns off while a payment runs: isLoading
     * true gives false.
     */
    val cancelEnabled by derivedStateOf {
        !isLoading.value
    }

    var invalidCardDialogShown by mutableStateOf(false)
        private set
    /**
     * Direction of the step transition: 1 when moving forward, -1 when moving back.
     */
    var slidingFactor by mutableStateOf(1)
        private set

    val amount: Float = currentOp.totalAmount.toFloat()
    private val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading

    private fun listenToPaymentEvents() {
        viewModelScope.launch {
            PaymentEventsBus._bus
                .filterIsInstance<PaymentEvent.InvalidCardDetected>()
                .collect {
                    _isLoading.value = false
                    invalidCardDialogShown = true
                }
        }
    }

    fun cancelRequest(activity: Activity) {
        // Ends the pending payment before closing the activity.
        PaymentRequestInitiator.terminatePayment()
        activity.finish()
    }

    fun dismissInvalidCardDialog() {
        invalidCardDialogShown = false
    }

    fun initiateRequest(activity: Activity, paymentFormState: PaymentFormState) {
        viewModelScope.launch(Dispatchers.Main) {
            // Loading is set before pay starts; a failed payment clears it (an invalid card also
            // through its event), a confirmed one through nextStepAfterDelay.
            _isLoading.value = true
            if (PaymentRequestInitiator.pay(activity, paymentFormState)) nextStepAfterDelay()
            else _isLoading.value = false
        }
    }

    fun nextStep() {
        slidingFactor = 1
        currentStep++
    }

    private suspend fun nextStepAfterDelay() {
        // After a confirmed payment, loading stays true for 1100 ms, then clears as the step
        // advances.
        delay(1100)
        _isLoading.value = false
        slidingFactor = 1
        currentStep++
    }

    fun previousStep() {
        slidingFactor = -1
        currentStep--
    }

    fun tryDifferentCard() {
        viewModelScope.launch {
            // Announces the retry on the bus first, then hides the dialog.
            PaymentEventsBus.notify(PaymentEvent.UserTryingDifferentCard)
            invalidCardDialogShown = false
        }
    }
}
