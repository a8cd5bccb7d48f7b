/*
 * Runs a card payment through its steps: initiate it, update the session, authenticate with MPGS
 * where that applies, then confirm it and check the result code. Any failed step throws
 * PaymentKitException. The init block requires that the subclass implement WithMpgsSession or
 * WithTamaraSession. It then creates a PaymentViewModel scoped to the activity and passes it to
 * the MPGS SDK. initPayment keeps the payload on that view model and calls the subclass hooks
 * initiatePayment and confirmPayment, with a session update between them. The companion converters
 * turn PaymentKit models into ServicesKit request models, and getSavedCards is a separate lookup.
 */
package com.norrifen.paymentkit.services

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.norrifen.networkkit.core.ApiResult
import com.norrifen.networkkit.core.onSuccess
import com.norrifen.networkkit.model.NetworkError
import com.norrifen.networkkit.utils.JsonParser
import com.norrifen.paymentkit.PaymentKit
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import com.norrifen.paymentkit.viewmodel.PaymentViewModelFactory
import com.norrifen.paymentkit.exception.ErrorCode
import com.norrifen.paymentkit.exception.PaymentKitException
import com.norrifen.paymentkit.model.PKAccount
import com.norrifen.paymentkit.model.PKAccountType
import com.norrifen.paymentkit.model.PKConsumer
import com.norrifen.paymentkit.model.PKJourneyType
import com.norrifen.paymentkit.model.PKPaymentPayload
import com.norrifen.paymentkit.model.PKShippingAddress
import com.norrifen.paymentkit.model.PaymentRequest
import com.norrifen.paymentkit.mpgs.MPGSService
import com.norrifen.paymentkit.utils.mapToLRResponse
import com.norrifen.serviceskit.framework.ServicesKit
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentJourneyType
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentPayload
import com.norrifen.serviceskit.services.common.models.response.ResponseStatus
import com.norrifen.serviceskit.services.payment.model.request.TamaraCreateSessionRequest
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse
import com.norrifen.serviceskit.services.payment.model.response.entities.Account
import com.norrifen.serviceskit.services.payment.model.response.entities.AccountType
import com.norrifen.serviceskit.services.payment.model.response.entities.Card
import com.norrifen.serviceskit.usecase.payment.model.ConfirmPayment
import com.norrifen.utilitykit.common.logging.models.LogCategory

/**
 * The interface check in init runs on the runtime type, so constructing a subclass that implements
 * neither interface throws NotImplementedError before the subclass's own initialisers run.
 */
abstract class PaymentProcessingService(context: Activity) {
    /**
     * Assigned during init by initializeViewModel, so it is set once construction succeeds.
     * handleFailure reads its refId, and initPayment stores and returns the payload through it.
     */
    lateinit var viewModel: PaymentViewModel

    val activity: Activity by lazy { context }

    /**
     * Lazy, so the error object is built only when the init check fails.
     */
    private val invalidImplementationException by lazy {
        NotImplementedError(
            "All instances of ${PaymentProcessingService::class.simpleName} must implement Mpgs or tamara session interfaces"
        )
    }

    /**
     * The view model must be created first because it is passed to the MPGS SDK on the next step.
     */
    init {
        if (this is WithMpgsSession || this is WithTamaraSession) {
            initializeViewModel(activity)

            //initialize MPGS
            MPGSService.initializeMpgsSdk(context, viewModel)
        } else throw invalidImplementationException
    }

    companion object {
        // Source codes that mark the card as invalid: MAPI-5 .. MAPI-8
        private val invalidCardSrcCodes = (5..8).map { "MAPI-$it" }

        /*
         * Converter functions
         * */

        fun PKPaymentPayload.toServiceKitPaymentPayload(): PaymentPayload {
            // totalAmount becomes amountToPay, and the journey is converted by the mapper below.
            return PaymentPayload(
                correlationId = correlationId,
                cemToken = cemToken,
                amountToPay = totalAmount,
                journeyType = toServiceKitJourneyType(journeyType),
                refID = refID
            )
        }

        private fun toServiceKitJourneyType(journeyType: PKJourneyType): PaymentJourneyType {
            // The when is an expression and has no else, so every PKJourneyType subtype needs its
            // own branch here. Only the devices, recharge/pay-bill and Tamara journeys carry an
            // account.
            return when (journeyType) {
                is PKJourneyType.DevicesJourney -> {
                    PaymentJourneyType.DevicesJourney(
                        cartId = journeyType.cartId,
                        account = toServiceKitAccount(journeyType.account)
                    )
                }

                is PKJourneyType.NewNumberESim -> {
                    PaymentJourneyType.NewNumberESim(
                        cartId = journeyType.cartId,
                    )
                }

                is PKJourneyType.PhysicalSimVisitorJourney -> {
                    PaymentJourneyType.PhysicalSIMVisitorJourney(
                        cartId = journeyType.cartId
                    )
                }

                is PKJourneyType.VisitorJourney -> {
                    PaymentJourneyType.VisitorJourney(
                        cartId = journeyType.cartId
                    )
                }

                is PKJourneyType.TOOJourney -> {
                    PaymentJourneyType.TOOJourney(
                        cartId = journeyType.cartId
                    )
                }

                is PKJourneyType.RechargeAndPayBillJourney -> {
                    PaymentJourneyType.RechargeAndPayBillJourney(
                        account = toServiceKitAccount(journeyType.account)
                    )
                }

                is PKJourneyType.TamaraJourney -> {
                    // orderNumber is sent as orderId, and the consumer and shipping address are
                    // turned into Tamara session request types.
                    PaymentJourneyType.TamaraJourney(
                        cartId = journeyType.cartId,
                        account = toServiceKitAccount(journeyType.account),
                        orderId = journeyType.orderNumber,
                        consumer = toServiceKitConsumer(journeyType.consumer),
                        description = journeyType.description,
                        address = toServiceKitShippingAddress(journeyType.shippingAddress)
                    )
                }
            }
        }

        private fun toServiceKitConsumer(consumer: PKConsumer): TamaraCreateSessionRequest.Consumer {
            // The consumer's name is sent as firstName.
            return TamaraCreateSessionRequest.Consumer(
                email = consumer.email,
                firstName = consumer.name,
                phone = consumer.phoneNumber
            )
        }

        private fun toServiceKitShippingAddress(address: PKShippingAddress): TamaraCreateSessionRequest.ShippingAddress {
            return TamaraCreateSessionRequest.ShippingAddress(
                city = address.city,
                countryCode = address.countryCode,
                line1 = address.line1,
                phoneNumber = address.phoneNumber,
                region = address.region,
            )
        }

        private fun toServiceKitAccount(account: PKAccount): Account {
            // MSISDN is the only account type mapped. A new PKAccountType value needs a branch
            // here.
            return when (account.type) {
                PKAccountType.MSISDN -> Account(
                    acctNumber = account.acctNumber,
                    type = AccountType.MSISDN
                )
            }
        }
    }

    /**
     * Returns empty strings for any field it cannot read: a non-success result, null data, or a
     * null refId or sessionId. For example, a success whose data has refId = null and sessionId =
     * "s1" gives ("", "s1"). initPayment treats "" as missing.
     */
    private fun extractPaymentData(paymentData: ApiResult<PaymentBaseResponse>): Pair<String, String> {
        var paymentRefId = ""
        var paymentSessionId = ""
        paymentData.onSuccess { result ->
            result.data?.let {
                paymentRefId = it.refId ?: ""
                paymentSessionId = it.sessionId ?: ""
            }
        }
        return Pair(paymentRefId, paymentSessionId)
    }

    /**
     * Error occurs we end payment session
     * */
    protected fun handleFailure(error: ErrorCode): PKPaymentPayload {
        // Always throws, never returns. The PKPaymentPayload return type only lets callers write
        // `return handleFailure(...)`.
        throw PaymentKitException(
            errorCode = error,
            message = error.description,
            refId = viewModel.refId
        )
    }

    private fun initializeViewModel(activity: Activity) {
        val viewModelFactory = PaymentViewModelFactory()

        // The activity must also be a ViewModelStoreOwner or this cast throws. Services created on
        // the same activity get the same view model instance from the provider.
        viewModel = ViewModelProvider(
            activity as ViewModelStoreOwner,
            viewModelFactory
        )[PaymentViewModel::class.java]
    }

    /**
     * Checks for invalid-card codes before checking for success, and throws InvalidCreditCard on a
     * prefix match. Otherwise only the exact code "MAPI-000" counts as valid. For example,
     * "MAPI-6" throws, while "MAPI-001" returns false.
     */
    private fun isValidConfirmPaymentStatus(status: ResponseStatus): Boolean {
        // The match is a case-insensitive prefix test, so a code such as "MAPI-512" also matches
        // "MAPI-5".
        for (item in invalidCardSrcCodes) {
            if (status.sourceCode.startsWith(item, true)) {
                handleFailure(ErrorCode.InvalidCreditCard)
            }
        }

        return status.sourceCode == "MAPI-000"
    }

    /**
     * Three cases. A success is judged by its status. A failure other than ClientError returns
     * false. A ClientError has its error body parsed as PaymentBaseResponse, and the status is
     * then checked the same way.
     */
    private fun isValidSourceCode(confirmationResponse: ApiResult<PaymentBaseResponse>): Boolean {
        if (confirmationResponse.isSuccess()) {
            // Assumes a successful result always has a non-null value.
            val status = confirmationResponse.getOrNull()!!.status
            return isValidConfirmPaymentStatus(status)
        } else if (confirmationResponse.isFailure() && confirmationResponse.errorOrNull() !is NetworkError.ClientError) {
            return false
        } else {
            val error = confirmationResponse.errorOrNull() as NetworkError.ClientError
            var status: ResponseStatus? = null
            val errorData = error.errorBody.trim()
            // Bodies with no JSON bracket are not parsed. A parse exception becomes null, which is
            // logged below and returns false.
            if (listOf("[", "{").any { errorData.contains(it) }) {
                status = try {
                    JsonParser.gson.fromJson(errorData, PaymentBaseResponse::class.java)?.status
                } catch (e: Exception) {
                    null
                }
            }

            return if (status === null) {
                PaymentKit.logger.error(
                    "Failed to parse ${PaymentBaseResponse::class.java.name} in confirm payment check"
                )
                false
            } else {
                isValidConfirmPaymentStatus(status)
            }
        }
    }

    /*
    CEM And Payment exposed APIs
    */

    /**
     * Initialization of the payment process , this must complete before any further processing
     * performed
     *
     * @param paymentPayload [PKPaymentPayload]
     *
     * @return [PKPaymentPayload]
     *
     */
    suspend fun initPayment(paymentPayload: PKPaymentPayload): PKPaymentPayload {
        val skPayload = paymentPayload.toServiceKitPaymentPayload()
        // Stored before any network call, so the final updatePaymentPayload and return read this
        // payload.
        viewModel.paymentPayload = paymentPayload

        val initiateResult = initiatePayment(skPayload)
        if (!initiateResult.isSuccess()) {
            return handleFailure(ErrorCode.InitPaymentFail)
        }

        if (this is WithTamaraSession) {
            // The Tamara checkout id is kept on the view model, or "" if the response has none.
            viewModel.tamaraCheckoutId =
                initiateResult
                    .getOrNull()
                    ?.data
                    ?.tamaraCreateSessionResponse
                    ?.checkoutId
                    ?: ""
        }

        val (refId, sessionId) = extractPaymentData(initiateResult)

        if (refId.isEmpty()) {
            return handleFailure(ErrorCode.ResponseMissingRefId)
        }
        // The session id is required only for MPGS, since the Tamara flow may come back without
        // one.
        if (sessionId.isEmpty() && this !is WithTamaraSession) {
            return handleFailure(ErrorCode.ResponseMissingSessionId)
        }

        PaymentKit.logger.info(
            "Initiate payment-> \nrefId= $refId \nsessionId = $sessionId",
            category = LogCategory.PAYMENT
        )

        // Any request that is not a Card makes handleFailure throw, so the casts to
        // PaymentRequest.Card below always see a Card.
        if (paymentPayload.paymentRequest is PaymentRequest.Card) {
            // Do nothing
        } else {
            handleFailure(ErrorCode.UnhandledPaymentRequestType)
        }

        PaymentKit.logger.info(
            "Updating the payment session",
            category = LogCategory.PAYMENT
        )

        var isSessionUpdated = false
        // If a class implements both interfaces, the MPGS branch wins because it comes first. The
        // init check rules out the else branch for any constructed instance.
        when (this) {
            is WithMpgsSession -> {
                isSessionUpdated = this.updateMPGSSession(
                    paymentPayload.paymentRequest as PaymentRequest.Card,
                    refId,
                    sessionId
                )
            }

            is WithTamaraSession -> {
                val tamaraSessionResponse =
                    initiateResult.getOrNull()?.data?.tamaraCreateSessionResponse

                val orderId = tamaraSessionResponse?.orderId
                // A null or blank orderId throws here, which is what makes the `orderId!!` below
                // non-null.
                if (orderId.isNullOrBlank()) {
                    handleFailure(ErrorCode.EmptyTamaraOrderId)
                }

                // A missing checkout URL is passed on as "".
                isSessionUpdated = updateTamaraSession(
                    paymentUrl = tamaraSessionResponse?.checkoutUrl ?: "",
                    orderId = orderId!!,
                    (paymentPayload.paymentRequest as PaymentRequest.Card),
                    refId,
                    sessionId,
                    viewModel
                )
            }

            else -> isSessionUpdated = true
        }

        if (!isSessionUpdated) {
            // The same error code is used when the Tamara session update fails.
            return handleFailure(ErrorCode.UpdateMpgsSessionFail)
        }

        //Authentication
        if (this is WithMpgsSession) {
            // Only the MPGS flow has an authentication step, and Tamara goes straight to
            // confirmation.
            if (!this.authenticateMPGS()) {
                return handleFailure(ErrorCode.AuthMpgsSessionFail)
            }
        }

        //Confirm Payment
        val confirmPaymentModel = getConfirmPaymentParams()
        // The params are null unless the subclass overrides getConfirmPaymentParams.
        val confirmationResult = confirmPayment(confirmPaymentModel)

        // isValidSourceCode may itself throw InvalidCreditCard. A result that fails validation
        // falls through to ConfirmPaymentFail.
        if (isValidSourceCode(confirmationResult) && viewModel.paymentPayload != null) {
            viewModel.updatePaymentPayload()

            return viewModel.paymentPayload!!
        }

        return handleFailure(ErrorCode.ConfirmPaymentFail)
    }

    /**
     * Fetch available saved user cards
     * @return List<[Card]>
     */
    suspend fun getSavedCards(): List<Card> {
        // Any failure or missing data gives an empty list rather than an exception.
        var cardList = emptyList<Card>()
        mapToLRResponse { ServicesKit.payment.getSavedCardsListUseCase() }.onSuccess {
            cardList = it.data?.cards ?: emptyList()
        }

        return cardList
    }

    /*
    CEM And Payment Missing APIs
    */
    protected abstract suspend fun initiatePayment(paymentPayload: PaymentPayload): ApiResult<PaymentBaseResponse>
    /**
     * Subclasses provide the confirm call. Its result is judged only by isValidSourceCode,
     * including the parsed error body of a client error.
     */
    abstract suspend fun confirmPayment(confirmPaymentModel: ConfirmPayment?): ApiResult<PaymentBaseResponse>
    /**
     * Hook for the confirm request body, defaulting to null.
     */
    open fun getConfirmPaymentParams(): ConfirmPayment? = null
}
