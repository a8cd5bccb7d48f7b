/*
 * Shows a card list passed in through arguments and lets the user pay with the selected stored
 * card. Choosing the NEW_CARD entry opens the new-card screen instead of paying. The screen swaps
 * between the card list and a PaymentProcessView: showWebPaymentDialog hides the list and loads
 * the bank page, and onPaymentFailure brings the list back and resets the pay button. The close
 * button, the back key and a dismiss touch all go to onBackRequested, which asks the host activity
 * for a cancel confirmation. The fragment must be built with createInstance, because cardList is
 * only set when arguments exist.
 */
package com.norrifen.paymentkit.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.paymentkit.customviews.PaymentMorphButton
import com.norrifen.paymentkit.customviews.PaymentProcessView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.norrifen.paymentkit.AppResIds
import com.norrifen.paymentkit.AppResLayouts
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.response.CardsResponse
import com.norrifen.paymentkit.extensions.ViewVisibilityUtils
import com.norrifen.paymentkit.utils.TouchDismissListener

internal class SavedCardPaymentFragment : BasePaymentFragment(), View.OnClickListener {
    /**
     * Set from the CARD_LIST argument. If arguments are null it is never set, and setupViews
     * throws when it reads it.
     */
    private lateinit var cardList: ArrayList<CardsResponse.Card>
    /**
     * Stays null until the user taps a card, and onPayClicked does nothing while it is null.
     */
    private var selectedCard: CardsResponse.Card? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppResLayouts.fragment_saved_card_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // A bundle without the key gives an empty list.
            cardList = arguments?.getParcelableArrayList(CARD_LIST) ?: ArrayList()
        }
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<AppCompatTextView>(AppResIds.btnClose)
            .setOnClickListener(this)
        val button = requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay)
        // The button stays disabled until a stored card is chosen, and choosing NEW_CARD never
        // enables it.
        button.isEnabled = false
        button.setOnClickListener { onPayClicked(it) }
        button.setPriceTag(paymentData.amount.toString())
        val adapter = CardsAdapter(
            requireActivity(),
            cardList,
            "",
            object : CardsAdapter.OnCardSelectedListener {
                override fun onCardSelected(card: CardsResponse.Card) {
                    selectedCard = card
                    // NEW_CARD opens the new-card screen without saving the card, resets this
                    // screen and turns the MPGS auth flag off.
                    if (selectedCard?.cardType == "NEW_CARD") {
                        showNewCardPayment(false)
                        onPaymentFailure()
                        setMpgsAuthRequired(false)
                    } else {
                        requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay).isEnabled =
                            true
                    }
                }
            })
        val recycler =
            requireView().findViewById<RecyclerView>(AppResIds.rvCards)
        recycler.adapter = adapter
        bindTouchListeners()
        requireView().findViewById<ConstraintLayout>(AppResIds.rootLayout)
            .setOnKeyListener { view, keyCode, event ->
                onKeyPressed(
                    view,
                    keyCode,
                    event
                )
            }
        // Starting state: card list shown, bank view hidden and pay button reverted if it was
        // morphed.
        onPaymentFailure()
    }

    private fun onPayClicked(view: View) {
        val savedCard = selectedCard
        if (savedCard != null) {
            // The masked number is recorded before payment starts, and a null masked number is
            // stored as an empty string.
            paymentData.updateSelectedCard(
                selectedCard?.maskedCC ?: ""
            )
            requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay)
                .showProgress()
            payWithCard(savedCard)
        }
    }

    private fun onKeyPressed(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested()
        }
        // Every key is consumed, and only back leads to the cancel confirmation.
        return true
    }

    private fun payWithCard(card: CardsResponse.Card) {
        if (card.cardType == "NEW_CARD") {
            showNewCardPayment(false)
            onPaymentFailure()
            setMpgsAuthRequired(false)
        } else {
            // Stored cards turn the auth flag on, then pass their type and id to the base class's
            // payment flow.
            setMpgsAuthRequired(true)
            cardData.updateCardType(card.cardType)
            createPaymentModel(card.cardId)
        }
    }

    private fun resetPayButton() {
        val button = requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay)
        // Does nothing unless the button is in its morphed progress state. The false-then-true
        // toggle leaves it enabled.
        if (button.isMorphed()) {
            button.revertMorph()
            button.isEnabled = false
            button.isEnabled = true
        }
    }

    private fun bindTouchListeners() {
        val constraintLayout = requireView().findViewById<ConstraintLayout>(AppResIds.rootLayout)
        setDismissTouchListener(constraintLayout)

        val rvCards = requireView().findViewById<RecyclerView>(AppResIds.rvCards)
        setDismissTouchListener(rvCards)

        val txtTitle = requireView().findViewById<AppCompatTextView>(AppResIds.txtTitle)
        setDismissTouchListener(txtTitle)
    }

    // Closes the payment sheet when the dismiss gesture is detected on the view
    private fun setDismissTouchListener(view: View) {
        view.setOnTouchListener(object : TouchDismissListener(activity) {
            override fun onTouchDismiss() {
                super.onTouchDismiss()
                onBackRequested()
            }
        })
    }

    override fun onPaymentFailure() {
        resetPayButton()
        val lnCards =
            requireView().findViewById<LinearLayout>(AppResIds.savedCardView)
        // The safe calls skip a view that is missing from the layout.
        lnCards?.let { ViewVisibilityUtils.show(it) }
        val bankView =
            requireView().findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
        bankView?.let { ViewVisibilityUtils.hide(it) }
    }

    override fun showWebPaymentDialog(response: String) {
        val lnCards =
            requireView().findViewById<LinearLayout>(AppResIds.savedCardView)
        ViewVisibilityUtils.hide(lnCards)
        val bankView =
            requireView().findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
        bankView?.let { ViewVisibilityUtils.show(it) }
        // Runs on the main thread in GlobalScope, so it is not tied to this fragment. It looks the
        // view up again and does nothing if the view is gone.
        GlobalScope.launch(Dispatchers.Main) {
            val returnUrl = PaymentSession.config.returnUrl
            val bankPage =
                view?.findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
            bankPage?.showBankPage(
                getPaymentTitle(),
                response,
                this@SavedCardPaymentFragment,
                this@SavedCardPaymentFragment,
                returnUrl
            )
        }
    }

    override fun onClick(v: View) {
        // Only btnClose is registered with this listener.
        if (v.id == AppResIds.btnClose) {
            onBackRequested()
        }
    }

    override fun onBackRequested() {
        paymentActivity.showCancelConfirmation()
    }

    override fun onReset() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val CARD_LIST = "CARD_LIST"
        /**
         * Puts the list under CARD_LIST, where onViewCreated reads it back.
         */
        fun createInstance(data: ArrayList<CardsResponse.Card>): SavedCardPaymentFragment {
            val fragment =
                SavedCardPaymentFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(CARD_LIST, data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
