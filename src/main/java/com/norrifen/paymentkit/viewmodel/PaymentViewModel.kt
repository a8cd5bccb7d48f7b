package com.norrifen.paymentkit.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.java.KoinJavaComponent
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.paymentkit.data.remote.PaymentRepository
import com.norrifen.paymentkit.model.PKPaymentPayload
import com.norrifen.paymentkit.model.PaymentResult
import com.norrifen.paymentkit.response.CardsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Saved cards, and a card payment: open it, put the card on the gateway session, confirm it with the bank's PaRes. */
class PaymentViewModel(private val repository: PaymentRepository) : ViewModel() {
    private val _cardsResponse = MutableLiveData<CardsResponse>()
    val cardsResponse: LiveData<CardsResponse> = _cardsResponse
    private val _failure = MutableLiveData<Failure>()
    val failure: LiveData<Failure> = _failure
    private val _sessionReady = MutableLiveData<Boolean>()
    val sessionReady: LiveData<Boolean> = _sessionReady
    private val _bankPage = MutableLiveData<String>()
    val bankPage: LiveData<String> = _bankPage
    private val _paymentResult = MutableLiveData<PaymentResult>()
    val paymentResult: LiveData<PaymentResult> = _paymentResult

    var refId: String? = null
    /** The payload the processing service is paying; confirmed, it gets the payment's reference. */
    var paymentPayload: PKPaymentPayload? = null
    var tamaraCheckoutId: String = ""

    fun updatePaymentPayload() {
        paymentPayload = paymentPayload?.copy(refID = refId)
    }
    private var sessionId: String? = null
    private var expiryYear = -1
    private var expiryMonth = -1

    fun getExpiryMonth() = expiryMonth
    fun getExpiryYear() = expiryYear
    fun setExpiry(year: Int, month: Int) { expiryYear = year; expiryMonth = month }

    private fun <T> Either<Failure, T>.orFail(): T? = when (this) {
        is Either.Right -> b
        is Either.Left -> { _failure.postValue(a); null }
    }

    fun fetchSavedCards(accessToken: String, pgsCommand: String, mobileNumber: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.cards(accessToken, mapOf("mobileNumber" to mobileNumber, "pgsCommand" to pgsCommand))
                .orFail()?.let { _cardsResponse.postValue(it) }
        }
    }

    private fun open(token: String, payment: Map<String, Any?>): Boolean {
        val session = repository.init(token, payment).orFail() ?: return false
        refId = session.refId
        sessionId = session.sessionId
        return true
    }

    /** Opens the payment at the backend, which gives it a card-gateway session. */
    fun initPayment(token: String, payment: Map<String, Any?>) {
        viewModelScope.launch(Dispatchers.IO) { if (open(token, payment)) _sessionReady.postValue(true) }
    }

    /** Pays with a card: a saved one (cardId) on a payment opened here, else the new card on the open session. */
    fun payWithCard(token: String, payment: Map<String, Any?>, card: Map<String, Any?>) {
        viewModelScope.launch(Dispatchers.IO) {
            if (sessionId == null && !open(token, payment)) return@launch
            repository.updateSession(card + ("sessionId" to sessionId)).orFail()?.html?.let { _bankPage.postValue(it) }
        }
    }

    /** Confirms the payment with the PaRes the bank's page gave. */
    fun confirm(token: String, paRes: String, saveCard: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.confirm(token, mapOf("refId" to refId, "sessionId" to sessionId, "paRes" to paRes, "saveCard" to saveCard))
                .orFail()?.let { _paymentResult.postValue(PaymentResult(it.refId ?: "", it.amount ?: 0.0, it.maskedCC ?: "")) }
        }
    }
}

/** Makes the view model with the repository from Koin, for owners outside Koin's view-model DSL. */
class PaymentViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PaymentViewModel(KoinJavaComponent.get(PaymentRepository::class.java)) as T
}
