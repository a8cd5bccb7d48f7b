/*
 * Handles the start of the payment flow. After the view is created it observes the view model's
 * card and failure streams, fetches saved cards if enabled, and opens the saved-card or new-card
 * screen through the host activity. It is also a coroutine scope on the main dispatcher, backed by
 * a SupervisorJob that is created in onCreate and cancelled in onDestroy. paymentActivity is only
 * set in onCreate, so paymentData and the screen switches can only be used after that. Subclasses
 * say whether cards load, and they supply hideProgress and onReset.
 */
package com.norrifen.paymentkit.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norrifen.paymentkit.util.LineType
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.norrifen.paymentkit.AppResStrings
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.model.PaymentData
import com.norrifen.paymentkit.response.CardsResponse
import com.norrifen.paymentkit.extensions.ObserverUtils
import com.norrifen.activity.core.exception.Failure

/**
 * Base fragment that centralizes the payment flow logic and shared dependencies.
 */
internal abstract class PaymentFlowBaseFragment : Fragment(), CoroutineScope {
    /**
     * Accessing this before onCreate throws UninitializedPropertyAccessException, and so does
     * reading paymentData.
     */
    lateinit var paymentActivity: NorrifenBasePaymentActivity
    /**
     * Re-reads the host's paymentState on every access, so it always matches the activity's
     * current state.
     */
    val paymentData: PaymentData
        get() = paymentActivity.paymentState
    private val viewModel: PaymentViewModel by viewModel()
    /**
     * Empty until a card response arrives, and showInitiatePaymentDialog chooses its screen by
     * whether this list is empty.
     */
    private var cards = ArrayList<CardsResponse.Card>()
    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a PaymentActivity, or this cast throws. It is kept as
        // NorrifenBasePaymentActivity so paymentData can read its paymentState.
        paymentActivity = activity as PaymentActivity
        job = SupervisorJob()
    }

    override val coroutineContext: CoroutineContext
        get() {
            // Builds the job on demand if a coroutine is launched before onCreate has run.
            if (!::job.isInitialized) {
                job = SupervisorJob()
            }
            // SupervisorJob keeps one failed child coroutine from cancelling the others.
            return Dispatchers.Main + job
        }

    override fun onDestroy() {
        super.onDestroy()
        if (::job.isInitialized) {
            // Cancels every coroutine launched in this scope when the fragment is destroyed.
            job.cancel()
        }
    }

    abstract val shouldLoadCards: Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are tied to this fragment and are registered before the fetch starts, so
        // the result reaches handleCardResponse or processFailure.
        ObserverUtils.observe(
            this,
            viewModel.cardsResponse,
            ::handleCardResponse
        )
        ObserverUtils.observeFailure(
            this,
            viewModel.failure,
            ::processFailure
        )
        // When a subclass returns false, this fragment neither fetches cards nor opens a screen.
        if (shouldLoadCards) {
            val config = PaymentSession.config
            if (config.isSavedCardsEnabled) {
                val mobileNumber = PaymentSession.user.mobileNumber
                val accessToken = config.accessToken
                viewModel.fetchSavedCards(
                    accessToken = accessToken,
                    pgsCommand = "MAPP",
                    mobileNumber = mobileNumber
                )
            } else {
                // Saved cards are turned off, so cards is still empty and the new-card screen
                // opens.
                showInitiatePaymentDialog()
            }
        }
    }

    private fun handleCardResponse(response: CardsResponse?) {
        hideProgress()
        // A null response or a null card list becomes an empty list, which leads to the new-card
        // screen.
        cards = response?.cards ?: ArrayList()
        showInitiatePaymentDialog()
    }

    /**
     * The failure's content is ignored. Any failure opens the failure screen and closes the host
     * activity.
     */
    private fun processFailure(failure: Failure?) {
        hideProgress()
        startActivity(
            PaymentFailureActivity.createIntent(requireContext())
        )
        activity?.finish()
    }

    /**
     * newCard is passed on as the save-card flag of the new-card screen.
     */
    private fun showInitiatePaymentDialog(newCard: Boolean = true) {
        if (cards.isEmpty()) {
            hideProgress()
            showNewCardPayment(newCard)
        } else {
            showSavedCards()
        }
    }

    abstract fun hideProgress()

    private fun showSavedCards() {
        // The list is copied so that the extra entry never enters cards. For example, two saved
        // cards give a list of three, with NEW_CARD last.
        val list = ArrayList<CardsResponse.Card>()
        list.addAll(cards)
        // Extra entry that lets the user pay with a new card
        list.add(
            CardsResponse.Card(
                maskedCC = "",
                expirationDate = "",
                cardType = "NEW_CARD",
                isDefaultCC = false
            )
        )
        paymentActivity.showFragment(
            SavedCardPaymentFragment.createInstance(list)
        )
    }

    /**
     * POSTPAID gives the bill payment title, and every other line type gives the recharge title.
     */
    fun getPaymentTitle(): String = if (paymentData.lineType == LineType.POSTPAID) {
        getString(AppResStrings.bill_payment)
    } else {
        getString(AppResStrings.recharge)
    }

    fun showNewCardPayment(saveNewCard: Boolean) {
        paymentActivity.showFragment(
            NewCardPaymentFragment.newInstance(getPaymentTitle(), saveNewCard)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun onReset()
}
