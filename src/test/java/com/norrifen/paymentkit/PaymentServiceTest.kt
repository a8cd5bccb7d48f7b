/*
 * Robolectric tests cover the payment kit against the TestServer: card payments and saved cards
 * through RechargePayBillServiceImplementation, the ServicesKit payment use cases, the
 * MainViewModel step flow, and the MSISDN helpers. Each test first configures ServicesKit through
 * kit(), giving the PAYMENT journey bearer and customer headers; payload() builds a 75.0 recharge
 * payload for a line, with an optional card. Results are checked against the server's stored
 * payments, the returned errors or the view model's state. waitFor advances the main looper in 100
 * ms slices so posted and delayed work gets to run.
 */
package com.norrifen.paymentkit

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.networkkit.model.NetworkError
import com.norrifen.paymentkit.Presentation.Models.PaymentCardType
import com.norrifen.paymentkit.Presentation.PaymentRequestInitiator
import com.norrifen.paymentkit.Presentation.Views.CardsList.CardsListViewModel
import com.norrifen.paymentkit.Presentation.Views.MainViewModel
import com.norrifen.paymentkit.Presentation.Views.PaymentForm.PaymentFormState
import com.norrifen.paymentkit.exception.ErrorCode
import com.norrifen.paymentkit.exception.PaymentKitException
import com.norrifen.paymentkit.model.PKAccount
import com.norrifen.paymentkit.model.PKAccountType
import com.norrifen.paymentkit.model.PKConsumer
import com.norrifen.paymentkit.model.PKJourneyType
import com.norrifen.paymentkit.model.PKPaymentPayload
import com.norrifen.paymentkit.model.PKShippingAddress
import com.norrifen.paymentkit.model.PaymentRequest
import com.norrifen.paymentkit.services.PaymentProcessingService.Companion.toServiceKitPaymentPayload
import com.norrifen.paymentkit.services.implementation.RechargePayBillServiceImplementation
import com.norrifen.serviceskit.core.MSISDNUtils
import com.norrifen.serviceskit.core.journeys.Journey
import com.norrifen.serviceskit.core.scopes.Scope
import com.norrifen.serviceskit.core.service.Service
import com.norrifen.serviceskit.framework.ServicesKit
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentJourneyType
import com.norrifen.serviceskit.usecase.payment.model.ConfirmPayment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentServiceTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server setup and
     * host activity.
     */
    private val server = TestServer.use()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * The X-Msisdn header decides whose saved cards come back; passing "966500000000" gives an
     * empty list.
     */
    private fun kit(customer: String = "966501234567") = ServicesKit.setup(Service(listOf(Scope(Journey.PAYMENT,
        Scope.Environment(CURRENT_ENV, mapOf("Authorization" to "Bearer cem-1", "X-Msisdn" to customer))))))

    /**
     * The first number is the paying customer in international form; msisdn is the line being
     * recharged, in local form.
     */
    private fun payload(msisdn: String = "0501234567", card: PaymentRequest? = null) = PKPaymentPayload("966501234567", "cem-1", 75.0,
        PKJourneyType.RechargeAndPayBillJourney(PKAccount(msisdn, PKAccountType.MSISDN)), paymentRequest = card)

    /**
     * The holder and the other card fields stay fixed; only the number varies between tests.
     */
    private fun card(number: String) = PaymentRequest.Card(number, "Sara Ahmed", "03", "29", "123")

    /**
     * Checks the deadline before each wait and throws IllegalStateException naming what was
     * awaited; each round advances the looper clock by 100 ms so delayed tasks run.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun initPaymentPaysAndADeclinedCardThrowsInvalidCard() {
        kit()
        val paid = runBlocking { RechargePayBillServiceImplementation(activity).initPayment(payload(card = card("4111111111111111"))) }
        // The returned refID must match exactly one stored payment; single() fails otherwise.
        val payment = server.data.getAsJsonObject("payments").entrySet().map { it.value.asJsonObject }.single { it["refId"].asString == paid.refID }
        assertEquals("PAID", payment["status"].asString)

        // A card number ending in 2 is refused, and the exception is caught so its fields can be
        // checked.
        val error = runCatching { runBlocking { RechargePayBillServiceImplementation(activity).initPayment(payload(card = card("4111111111111112"))) } }
            .exceptionOrNull() as PaymentKitException
        assertEquals(ErrorCode.InvalidCreditCard, error.errorCode)
        // The error carries the refId of the refused attempt.
        assertTrue(error.refId!!.startsWith("PAY"))
    }

    @Test
    fun savedCardsOfTheCustomerAndEmptyOnFailure() {
        kit()
        val cards = runBlocking { RechargePayBillServiceImplementation(activity).getSavedCards() }
        // Cards come back masked, showing only their last four digits.
        assertEquals(listOf("**** 1111", "**** 0003"), cards.map { it.cardNumber })
        kit("966500000000")
        // Another customer's request gives an empty list rather than an exception.
        assertTrue(runBlocking { RechargePayBillServiceImplementation(activity).getSavedCards() }.isEmpty())
    }

    @Test
    fun journeyUseCasesInitiateAndConfirmThroughTheMiddleware() {
        kit()
        // An account number of "12345" is refused with a client error whose body contains
        // MAPI-003.
        val bad = runBlocking { ServicesKit.payment.rechargePayBillInitiateUseCase(payload("12345").toServiceKitPaymentPayload()) }
        assertTrue((bad.errorOrNull() as NetworkError.ClientError).errorBody.contains("MAPI-003"))
        val opened = runBlocking { ServicesKit.payment.rechargePayBillInitiateUseCase(payload().toServiceKitPaymentPayload()) }
        assertTrue(opened.getOrNull()!!.data!!.refId!!.startsWith("PAY"))
        // Confirm reaches the session the journey opened; unauthenticated, the backend refuses it.
        val confirmed = runBlocking { ServicesKit.payment.rechargePayBillConfirmUseCase(ConfirmPayment("", "", "PROCEED")) }
        assertTrue((confirmed.errorOrNull() as NetworkError.ClientError).errorBody.contains("MAPI-009"))

        val tamara = PKJourneyType.TamaraJourney("cart-1", PKAccount("0501234567", PKAccountType.MSISDN), "order-1",
            PKConsumer("sara@example.com", "Sara Ahmed", "0501234567"), "Phone",
            PKShippingAddress("Riyadh", "Home", "SA", "King Fahd Road", "0501234567", "Riyadh"))
        // Converting the payload maps the Tamara journey with its shipping address, including the
        // country code "SA".
        val session = payload().copy(journeyType = tamara).toServiceKitPaymentPayload().journeyType as PaymentJourneyType.TamaraJourney
        assertEquals("SA", session.address.countryCode)
    }

    @Test
    fun composePaymentStateStepsInvalidCardAndCancel() {
        kit()
        // The view model reads the request from this shared static field, so each change here
        // affects the next initiateRequest.
        PaymentRequestInitiator.currentRequest = payload()
        val model = MainViewModel()
        assertEquals(75f, model.amount)
        assertTrue(model.backEnabled.value)
        // Stepping back and then forward leaves a sliding factor of 1.
        model.previousStep()
        model.nextStep()
        assertEquals(1, model.slidingFactor)
        model.initiateRequest(activity, PaymentFormState("4111111111111112", "Sara Ahmed", "03", "29", "123"))
        // The refused card makes the invalid-card dialog show and loading end.
        waitFor("the invalid-card dialog") { model.invalidCardDialogShown }
        assertFalse(model.isLoading.value)
        // Choosing to try a different card closes the dialog.
        model.tryDifferentCard()
        waitFor("the dialog to close") { !model.invalidCardDialogShown }
        // A payment that fails without an invalid-card event (one pay does not take) ends loading too.
        PaymentRequestInitiator.currentRequest = payload().copy(journeyType = PKJourneyType.TOOJourney("cart-1"))
        model.initiateRequest(activity, PaymentFormState("4111111111111111", "Sara Ahmed", "03", "29", "123"))
        // One idle pass is enough here; the failed payment must end loading without moving past
        // step 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(model.isLoading.value)
        assertEquals(1, model.currentStep)
        PaymentRequestInitiator.currentRequest = payload()
        // With a valid card the flow reaches step 2, and the returned refID is written back into
        // the shared request.
        model.initiateRequest(activity, PaymentFormState("4111111111111111", "Sara Ahmed", "03", "29", "123"))
        waitFor("the next step") { model.currentStep == 2 && !model.isLoading.value }
        assertTrue(PaymentRequestInitiator.currentRequest!!.refID!!.startsWith("PAY"))
        // Cancelling clears the shared request and finishes the host activity.
        model.cancelRequest(activity)
        assertEquals(null, PaymentRequestInitiator.currentRequest)
        assertTrue(activity.isFinishing)

        val cards = CardsListViewModel()
        // The last entry of the card list has the New card type.
        cards.selectedCard.value = cards.cards.last()
        assertEquals(PaymentCardType.New, cards.selectedCard.value.type)
    }

    @Test
    fun msisdnHelpers() {
        // A local number starting with 0 becomes the 966 form: "0551234567" gives "966551234567".
        assertEquals("966551234567", MSISDNUtils.generalizeMsisdn("0551234567"))
        assertTrue(MSISDNUtils.isValidMSISDN("+966551234567"))
        assertFalse(MSISDNUtils.isValidMSISDN("551234567"))
        assertFalse(MSISDNUtils.isValidMSISDN("05512345678"))
        // The 00966 prefix is turned back into a leading 0.
        assertEquals("0551234567", MSISDNUtils.prettifyMSISDN("00966551234567"))
    }
}
