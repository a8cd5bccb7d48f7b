package com.norrifen.paymentkit.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.norrifen.paymentkit.customviews.CardExpiryDialog
import com.norrifen.paymentkit.customviews.PaymentMorphButton
import com.norrifen.paymentkit.customviews.PaymentProcessView
import com.norrifen.paymentkit.customviews.TwoActionDialog

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import com.norrifen.paymentkit.AppResDrawables
import com.norrifen.paymentkit.AppResIds
import com.norrifen.paymentkit.AppResLayouts
import com.norrifen.paymentkit.AppResStrings
import com.norrifen.paymentkit.PaymentSession

import com.norrifen.paymentkit.model.CardData

import com.norrifen.paymentkit.extensions.ViewVisibilityUtils

import com.norrifen.paymentkit.utils.CardInfo
import com.norrifen.paymentkit.utils.DatePickerListener
import com.norrifen.paymentkit.utils.ExpiryUtils
import com.norrifen.paymentkit.utils.LoginEvent
import com.norrifen.paymentkit.utils.TouchDismissListener

/**
 * Fragment responsible for handling new card payment input.
 *
 * This screen allows the user to enter card details such as
 * card number, expiry date, CVV and cardholder name.
 *
 * It also supports:
 * - Card brand detection (MADA / Visa / MasterCard)
 * - Save card functionality
 * - Payment submission
 * - Payment processing UI handling
 *
 */
internal class NewCardPaymentFragment :
    BasePaymentFragment(),
    DatePickerListener {

    // Dialog used for login confirmation when user tries to enable "Save Card".
    private lateinit var twoActionDialog: TwoActionDialog

    // Flag to track whether the current card is MADA or other brands.
    private var isMada: Boolean = true

    // Stores card data for non-MADA cards (Visa / MasterCard).
    private var otherCardInfo = CardData()

    // Stores card data for MADA cards separately.
    private var madaCardInfo = CardData()

    /**
     * Detects card brand based on card number prefix.
     *
     * If the number is a MADA BIN ([isMadaBin]), the brand is MADA.
     * Otherwise, the card brand is determined using standard card prefixes:
     *
     * - 4 → Visa
     * - 5 → MasterCard
     * - 2 → MasterCard (2-series)
     *
     * The detected brand is saved into [CardData].
     *
     * @param s The card number entered by the user.
     */
    private fun updateCardBrand(s: CharSequence?) {

        // Empty or null input clears the brand, so isCardNumberValid and validateCardNumber fail
        // until a digit is entered again.
        if (s.isNullOrEmpty()) {
            cardData.setBrand("")
            return
        }

        // This runs from onTextChanged, before afterTextChanged calls applySaveCardState, so
        // isMada still holds the value from the previous edit; the number itself is checked. A
        // MADA number wins over any leading digit.
        cardData.setBrand(
            when {

                isMadaBin(s.toString()) -> "MADA"

                s[0] == '4' -> "Visa"

                s[0] == '5' -> "Mastercard"

                s[0] == '2' -> "Mastercard"

                else -> ""
            }
        )
    }

    /**
     * Updates the expiry TextInputEditText with the provided text.
     */
    private fun setExpiryText(text: String) {

        // The expiry field has no text watcher in setupTextWatchers, so this is where the pay
        // button is re-evaluated after a date is picked. validateExpiry also updates the expiry
        // error label.
        requireView()
            .findViewById<TextInputEditText>(AppResIds.etExpiryDate)
            .setText(text)

        // Re-validate payment button state after updating expiry.
        requireView()
            .findViewById<PaymentMorphButton>(AppResIds.btnPay)
            .setEnabled(
                validateExpiry() &&
                        isCvvValid() &&
                        isCardNumberValid() &&
                        isHolderNameValid()
            )
    }

    /**
     * Validates the CVV field.
     *
     * CVV must contain at least 3 digits.
     *
     * Shows or hides the CVV error message accordingly.
     *
     * @return true if CVV is valid, false otherwise
     */
    private fun validateCvv(): Boolean {

        val etCvv = requireView().findViewById<TextInputEditText>(AppResIds.etCvv)

        // The trimmed length must be at least 3. For example, "12" and " 12 " fail, and "123"
        // passes.
        return if (etCvv.text.isNullOrEmpty() ||
            etCvv.text.toString().trim().length <= 2
        ) {

            ViewVisibilityUtils.show(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidCVV_tv)
            )

            requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidCVV_tv)
                .text = getString(AppResStrings.invalid_cvv)

            false

        } else {

            ViewVisibilityUtils.makeInvisible(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidCVV_tv)
            )

            true
        }
    }

    /**
     * Validates the card number.
     *
     * The card must contain 16 digits and a valid card brand.
     *
     * Shows or hides the card number error message accordingly.
     *
     * @return true if card number is valid, false otherwise
     */
    private fun validateCardNumber(): Boolean {

        val etCardNumber = requireView().findViewById<TextInputEditText>(AppResIds.etCardNumber)

        // The trimmed length must be exactly 16, and updateCardBrand must have set a brand.
        // Because the watcher calls this on every non-empty edit, the error label shows until both
        // hold.
        return if (etCardNumber.text.toString().trim().length != 16 ||
            cardData.getBrand().isEmpty()
        ) {

            ViewVisibilityUtils.show(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidCreditCard_tv)
            )

            false

        } else {

            ViewVisibilityUtils.makeInvisible(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidCreditCard_tv)
            )

            true
        }
    }

    /**
     * Validates the expiry date field.
     *
     * The expected format is MM/YY which has a length of 5.
     *
     * @return true if expiry date format is valid, false otherwise
     */
    private fun validateExpiry(): Boolean {

        val etExpiryDate = requireView().findViewById<AppCompatEditText>(AppResIds.etExpiryDate)

        // Five characters, the length of the "$month/$year" text that onDateSelected writes. A
        // missing view gives null, which is not 5, so the check fails.
        return if (etExpiryDate?.text?.length != 5) {

            ViewVisibilityUtils.show(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidExpiryDate_tv)
            )

            false

        } else {

            ViewVisibilityUtils.makeInvisible(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidExpiryDate_tv)
            )

            true
        }
    }

    /**
     * Validates the cardholder name.
     *
     * Name must contain at least 5 characters.
     *
     * Shows or hides the holder name error message accordingly.
     *
     * @return true if holder name is valid, false otherwise
     */
    private fun validateHolderName(): Boolean {

        val etName = requireView().findViewById<TextInputEditText>(AppResIds.etHolderName)

        // The trimmed length must be at least 5. For example, "Al B" fails and "Al Bo" passes.
        return if (etName.text.toString().trim().length < 5) {

            ViewVisibilityUtils.show(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidHolderName_tv)
            )

            false

        } else {

            ViewVisibilityUtils.makeInvisible(
                requireView().findViewById<AppCompatTextView>(AppResIds.mInvalidHolderName_tv)
            )

            true
        }
    }

    /**
     * Checks whether the entered BIN matches a MADA card pattern.
     *
     * The function matches the first digits of the card number against
     * a list of known MADA BIN ranges.
     *
     * @param binNumber The card number entered by the user
     *
     * @return true if the BIN belongs to a MADA card,
     * false otherwise
     */
    private fun isMadaBin(binNumber: String): Boolean {

        // The pattern is anchored with ^ and $, so a six-digit prefix needs exactly ten more
        // digits: 6 + 10 = 16 characters. Any shorter input never matches, so a MADA number is
        // recognised only once it is complete.
        val pattern =
            "^" + "(446404|440795|440647|421141|474491|588845|968208|457997|" +
                    "457865|468540|468541|468542|468543|417633|446393|636120|" +
                    "968201|410621|409201|403024|458456|462220|968205|455708|" +
                    "484783|588848|455036|968203|486094|486095|486096|504300|" +
                    "440533|489318|489319|445564|968211|410685|406996|432328|" +
                    "428671|428672|428673|968206|446672|543357|434107|407197|" +
                    "407395|412565|431361|604906|521076|588850|968202|529415|" +
                    "535825|543085|524130|554180|549760|968209|524514|529741|" +
                    "537767|535989|536023|513213|520058|558563|585265|588983|" +
                    "588982|589005|508160|531095|530906|532013|605141|968204|" +
                    "422817|422818|422819|428331|483010|483011|483012|589206|" +
                    "968207|419593|439954|530060|531196|420132|506968|406136)" +
                    "[0-9]{10}$|^42689700[0-9]{8}$"

        // Regex.matches must match the whole string, so spaces or separators in the text make it
        // return false.
        return Regex(pattern).matches(binNumber)
    }

    /**
     * Checks whether the given BIN matches MasterCard format.
     *
     * MasterCard numbers usually start with "5" and contain 16 digits.
     *
     * @param binNumber Card number entered by the user.
     * @return True if the card follows MasterCard pattern.
     */
    private fun isMasterCardNumber(binNumber: String): Boolean {

        // Exactly 16 digits with a leading 5. A partial number therefore never matches.
        val pattern = "^5[0-9]{15}$"

        return Regex(pattern).matches(binNumber)
    }

    /**
     * Checks whether the given BIN matches Visa card format.
     *
     * Visa numbers usually start with "4".
     *
     * @param binNumber Card number entered by the user.
     * @return True if the card follows Visa format.
     */
    private fun isVisaNumber(binNumber: String): Boolean {

        // Exactly 16 digits with a leading 4. As with MasterCard, the icon stays default until the
        // 16th digit.
        val pattern = "^4[0-9]{15}$"

        return Regex(pattern).matches(binNumber)
    }

    /**
     * Sets up listeners and input watchers for the payment screen.
     *
     * This method initializes:
     * - Click listener for "Save Card" checkbox
     * - Card number input behavior
     * - Automatic card brand detection (MADA / Visa / MasterCard)
     * - Dynamic card icon updates based on card type
     * - Save card logic based on selected card brand
     *
     * The function also controls button state updates based on input validation.
     */
    private fun setupTextWatchers() {

        // Navigate back on the dismiss gesture of the form and toolbar
        setupTouchDismiss()

        // Handles Save Card checkbox behavior
        requireView().findViewById<AppCompatRadioButton>(AppResIds.rbSaveCard).setOnClickListener {

            // A guest is asked to log in instead of saving the card
            if (!PaymentSession.current().isLoggedIn()) {

                // In this branch the box is forced off and the stored save flag is left unchanged.
                requireView().findViewById<AppCompatRadioButton>(AppResIds.rbSaveCard)
                    .isChecked = false

                showLoginDialog()

            } else {

                // Toggle save card state
                requireView().findViewById<AppCompatRadioButton>(AppResIds.rbSaveCard)
                    .isChecked = !getSaveCard()

                // Both lines read getSaveCard before it changes, so the box and the stored flag
                // get the same new value. Setting isChecked directly also lets a radio button,
                // which a click alone can only check, be unchecked again.
                setSaveCard(!getSaveCard())
            }
        }

        // Card number text change listener
        requireView().findViewById<TextInputEditText>(AppResIds.etCardNumber)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                /**
                 * Called whenever card number input changes
                 * Used to detect card brand dynamically
                 */
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The brand is refreshed on every change, deletions included, before
                    // afterTextChanged reads it through validateCardNumber.
                    updateCardBrand(s)
                }

                override fun afterTextChanged(s: Editable?) {

                    // Clearing the field stops here. The pay button, icon and save-card state stay
                    // as the last non-empty edit left them.
                    if (s == null) return
                    if (s.isEmpty()) return

                    // Enable/disable submit button based on validation rules
                    requireView()
                        .findViewById<PaymentMorphButton>(AppResIds.btnPay)
                        .setEnabled(
                            validateCardNumber() && isCvvValid() &&
                                    isExpiryComplete() && isHolderNameValid()
                        )

                    // The box is re-enabled and undimmed on every edit. This way, moving off a
                    // MADA number restores the option that the MADA branch greys out.
                    val chkSaveLater =
                        requireView().findViewById<AppCompatRadioButton>(AppResIds.rbSaveCard)

                    chkSaveLater.isEnabled = true
                    chkSaveLater.alpha = 1.0f

                    /**
                     * MADA CARD DETECTION
                     */
                    if (isMadaBin(s.toString())) {

                        // collectCardData runs before applySaveCardState(true), so it picks the
                        // storage slot using isMada as it was before this number was recognised.
                        collectCardData()
                        applySaveCardState(true)

                        // Set MADA logo
                        requireView().findViewById<ImageView>(AppResIds.ivCardType)
                            .setImageResource(AppResDrawables.ic_mada)

                        /**
                         * MADA CARD RULE
                         * Disable save card option
                         */
                        chkSaveLater.isChecked = false
                        chkSaveLater.isEnabled = false
                        chkSaveLater.alpha = 0.3f

                        // This keeps the stored flag in step with the box, which was just forced
                        // off. Together with the disable and dim, save card stays off for this
                        // number.
                        setSaveCard(chkSaveLater.isChecked)

                    }

                    /**
                     * VISA CARD DETECTION
                     */
                    else if (isVisaNumber(s.toString())) {

                        requireView().findViewById<ImageView>(AppResIds.ivCardType)
                            .setImageResource(AppResDrawables.ic_visa)
                    }

                    /**
                     * MASTERCARD DETECTION
                     */
                    else if (isMasterCardNumber(s.toString())) {

                        requireView().findViewById<ImageView>(AppResIds.ivCardType)
                            .setImageResource(AppResDrawables.ic_mastercard)
                    }

                    /**
                     * DEFAULT CARD ICON
                     */
                    else {

                        // The default icon covers every partial number. It also covers numbers
                        // starting with 2, which updateCardBrand still gives a brand.
                        requireView().findViewById<ImageView>(AppResIds.ivCardType)
                            .setImageResource(AppResDrawables.ic_card_default)
                    }

                    /**
                     * NON-MADA CARD RULE
                     * Card is not MADA → save card option available
                     */
                    if (!isMadaBin(s.toString())) {

                        // isMadaBin is checked again on the same text. Any text that is not a full
                        // MADA number, including every partial one, resets isMada to false here.
                        collectCardData()
                        applySaveCardState(false)
                    }
                }
            })

        /**
         * CARD HOLDER NAME VALIDATION
         */
        requireView().findViewById<TextInputEditText>(AppResIds.etHolderName)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable?) {

                    if (s == null) return
                    if (s.isEmpty()) return

                    requireView()
                        .findViewById<PaymentMorphButton>(AppResIds.btnPay)
                        .setEnabled(
                            validateHolderName() && isCvvValid() &&
                                    isExpiryComplete() && isCardNumberValid()
                        )
                }
            })

        /**
         * CVV VALIDATION
         */
        requireView().findViewById<TextInputEditText>(AppResIds.etCvv)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable?) {

                    if (s == null) return
                    if (s.isEmpty()) return

                    // Only the field being edited goes through its validate function, so only its
                    // error label changes. The other fields use the is* checks, which leave their
                    // labels alone.
                    requireView()
                        .findViewById<PaymentMorphButton>(AppResIds.btnPay)
                        .setEnabled(
                            validateCvv() && isHolderNameValid() &&
                                    isExpiryComplete() && isCardNumberValid()
                        )
                }
            })
    }

    /**
     * Collects card data entered by the user and
     * stores it inside [CardData] model.
     *
     * This function extracts:
     * - Card number
     * - Holder name
     * - Expiry date
     * - CVV
     *
     * Depending on the card type (MADA or OTHER),
     * the card information is stored separately.
     */
    private fun collectCardData() {

        // Fields are stored as typed, except the expiry, which goes through CardInfo.formatExpiry.
        cardData.apply {

            // Retrieve card number from input field
            setNumber(
                requireView()
                    .findViewById<TextInputEditText>(AppResIds.etCardNumber)
                    .text
                    .toString()
            )

            // Retrieve card holder name
            setHolderName(
                requireView()
                    .findViewById<TextInputEditText>(AppResIds.etHolderName)
                    .text
                    .toString()
            )

            // Retrieve expiry date
            setExpiry(
                CardInfo.formatExpiry(
                    requireView()
                        .findViewById<TextInputEditText>(AppResIds.etExpiryDate)
                        .text
                        .toString()
                )
            )

            // Retrieve CVV
            setCvv(
                requireView()
                    .findViewById<TextInputEditText>(AppResIds.etCvv)
                    .text
                    .toString()
            )
        }

        // Save card data depending on card brand
        if (isMada)
            madaCardInfo = cardData
        else
            otherCardInfo = cardData

        // Store card payload for payment processing
        paymentData
            .setCardData(cardData.toPayload())
    }

    /**
     * Disables all user interactions on the payment screen.
     *
     * This function is typically used during payment processing.
     *
     * The following elements are disabled:
     *
     * - Toolbar back and next text views
     * - Card number input
     * - Card holder input
     * - Expiry input field
     * - CVV input
     *
     * After calling this function, user will not be able to interact
     * with any input fields.
     */
    private fun disableInputs() {
        // The pay button and the save-card box are not touched here. The pay button is already
        // showing progress from the click.
        requireView().findViewById<AppCompatTextView>(AppResIds.tvBack).isEnabled = false
        requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).isEnabled = false
        requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).isClickable = false
        requireView().findViewById<AppCompatTextView>(AppResIds.tvBack).isClickable = false
        requireView().findViewById<TextInputEditText>(AppResIds.etCardNumber).isEnabled = false
        requireView().findViewById<TextInputEditText>(AppResIds.etHolderName).isEnabled = false
        requireView().findViewById<TextInputEditText>(AppResIds.etExpiryDate).isEnabled = false
        requireView().findViewById<TextInputEditText>(AppResIds.etCvv).isEnabled = false
    }

    /**
     * Enables all input fields on the payment screen.
     *
     * This function reverses the effect of [disableInputs].
     *
     * If the payment button is currently in morph state,
     * it will be restored.
     *
     * After execution, users can interact with all input fields.
     */
    private fun enableInputs() {

        requireView().findViewById<AppCompatTextView>(AppResIds.tvBack).isEnabled = true
        requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).isEnabled = true
        requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).isClickable = true
        requireView().findViewById<AppCompatTextView>(AppResIds.tvBack).isClickable = true
        requireView().findViewById<TextInputEditText>(AppResIds.etCardNumber).isEnabled = true
        requireView().findViewById<TextInputEditText>(AppResIds.etHolderName).isEnabled = true
        requireView().findViewById<TextInputEditText>(AppResIds.etExpiryDate).isEnabled = true
        requireView().findViewById<TextInputEditText>(AppResIds.etCvv).isEnabled = true
        val btnPayment = requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay)
        // This undoes showProgress from the pay click, so the button can be pressed again after a
        // failure.
        if (btnPayment.isMorphed()) btnPayment.revertMorph()
        // The net result is an enabled button. setupViews disables it right after calling this,
        // while onPaymentFailure leaves it enabled.
        btnPayment.isEnabled = false
        btnPayment.isEnabled = true
    }

    /**
     * Initializes and configures all views on the payment screen.
     *
     * This function is responsible for:
     *
     * - Setting payment amount on pay button
     * - Handling back button visibility
     * - Setting click listeners for:
     *      • payment submission
     *      • toolbar navigation
     *      • expiry date picker
     * - Applying save card behavior
     * - Attaching text watchers
     * - Handling back key events
     *
     * Called after the view hierarchy has been created.
     */
    private fun setupViews() {

        // Show bottom payment layout
        ViewVisibilityUtils.show(
            requireView().findViewById(AppResIds.rootLayout)
        )

        requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay)
            .setPriceTag(paymentData.amount.toString())

        /**
         * Configure the toolbar from the DISPLAY_BACK_BUTTON argument.
         */
        if (arguments?.getBoolean("DISPLAY_BACK_BUTTON") == true) {
            // This key is set from isFirstScreen in newInstance. True hides Next and left-aligns
            // the title. A missing argument reads as false.
            requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(AppResIds.tvTitle).gravity = Gravity.START
        } else {
            requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(AppResIds.tvTitle).gravity = Gravity.CENTER
        }

        // Open expiry picker when clicking expiry field
        requireView().findViewById<TextInputEditText>(AppResIds.etExpiryDate).setOnClickListener {
            showExpiryDialog()
        }

        // Submit payment
        requireView().findViewById<PaymentMorphButton>(AppResIds.btnPay).setOnClickListener {

            // || stops at the first failure, so only the first failing field shows its error
            // label. The order is expiry, CVV, card number, then holder name.
            if (!validateExpiry() ||
                !validateCvv() ||
                !validateCardNumber() ||
                !validateHolderName()
            ) return@setOnClickListener

            // Progress is shown before the data is collected. Inputs are disabled only after
            // submitPayment returns.
            requireView()
                .findViewById<PaymentMorphButton>(AppResIds.btnPay)
                .showProgress()

            // Collect card data before sending payment
            collectCardData()

            submitPayment()
            disableInputs()
        }

        // Back navigation
        requireView().findViewById<AppCompatTextView>(AppResIds.tvBack).setOnClickListener {
            onBackRequested()
        }

        // Next navigation
        requireView().findViewById<AppCompatTextView>(AppResIds.tvNext).setOnClickListener {
            paymentActivity.navigateNext()
        }

        /**
         * Apply stored save card preference
         */
        if (cardData.getBrand().isNotEmpty()) {
            // A stored brand decides the MADA rule. With no brand, isMada is used, which starts as
            // true, so a fresh screen applies the MADA save rules until a number is typed.
            applySaveCardState(cardData.getBrand() == "MADA")
        } else {
            applySaveCardState(isMada)
        }

        // Setup listeners for input fields
        setupTextWatchers()

        // This must come before the setEnabled(false) below, because enableInputs leaves the pay
        // button enabled.
        enableInputs()

        // Disable payment button until inputs are valid
        requireView()
            .findViewById<PaymentMorphButton>(AppResIds.btnPay)
            .setEnabled(false)

        // Handle device back button
        requireView()
            .findViewById<LinearLayout>(AppResIds.rootLayout)
            .setOnKeyListener { _, keyCode, event ->

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so no default handling runs after
                    // onBackRequested.
                    onBackRequested()
                    true
                } else false
            }
    }

    /**
     * Applies visibility and behavior rules for the
     * "Save Card" feature based on the selected card brand.
     *
     * Rules:
     *
     * - Save card disabled in the session → option hidden, save card off
     * - MADA card without MADA save allowed → option hidden, save card off
     * - Otherwise → option shown
     */
    private fun applySaveCardState(mada: Boolean) {

        // Store whether current selected card is MADA
        isMada = mada

        /**
         * If Save Card feature is disabled globally
         * from PaymentSession configuration
         */
        if (!PaymentSession.current().isSaveCardEnabled()) {
            // Both hiding branches clear the stored flag, so a hidden option never leaves save
            // card on.
            setSaveCard(false)
            ViewVisibilityUtils.hide(
                requireView().findViewById(AppResIds.rbSaveCard)
            )

        } else if (mada && !PaymentSession.current().isMadaSaveAllowed()) {

            /**
             * If MADA card is detected and MADA save is not allowed
             */
            ViewVisibilityUtils.hide(
                requireView().findViewById(AppResIds.rbSaveCard)
            )

            setSaveCard(false)

        } else {

            /**
             * Card is either
             * - Non-MADA
             * - MADA with save allowed
             */
            ViewVisibilityUtils.show(
                requireView().findViewById(AppResIds.rbSaveCard)
            )
        }
    }

    /**
     * Attaches the dismiss touch listener to the
     * payment form and the toolbar.
     */
    private fun setupTouchDismiss() {

        // This is the same rootLayout that setupViews shows and that carries the back key
        // listener.
        val llPaymentForm = requireView().findViewById<LinearLayout>(AppResIds.rootLayout)

        setDismissOnTouch(llPaymentForm)

        val llCustomActionBar = requireView().findViewById<LinearLayout>(AppResIds.rlSupportToolBar)
        setDismissOnTouch(llCustomActionBar)
    }

    /**
     * Displays the card expiry date selection dialog.
     */
    private fun showExpiryDialog() {

        // This fragment is registered as the listener, so the picked date arrives in
        // onDateSelected.
        val dialog = CardExpiryDialog.create()

        dialog.setDatePickerListener(this)

        dialog.show(
            requireActivity()
                .supportFragmentManager,
            "DatePickerBottomSheet"
        )
    }

    /**
     * Displays a confirmation dialog asking the user
     * to log in in order to save the card.
     *
     * Actions:
     * - Confirm → Navigate user to login screen
     * - Cancel → Dismiss dialog
     */
    private fun showLoginDialog() {

        val context = requireContext()

        val title = getString(AppResStrings.login_to_save_card)

        val message = ""

        val positiveText = getString(AppResStrings.log_in)

        val negativeText = getString(AppResStrings.cancel)

        val actionListener = object : TwoActionDialog.ActionListener {

            // The event is posted and the dialog is dismissed before login starts.
            override fun onPrimaryAction() {

                // Notify system about login event
                EventBus
                    .getDefault()
                    .post(LoginEvent())

                // Close dialog
                twoActionDialog.dismiss()

                // Navigate user to login screen
                paymentActivity.startLogin()
            }

            override fun onSecondaryAction() {
                twoActionDialog.dismiss()
            }
        }

        // The field is assigned before show. The listener dismisses through it, and it can only be
        // called after the dialog is shown.
        twoActionDialog = TwoActionDialog(
            context,
            title,
            message,
            positiveText,
            negativeText,
            actionListener
        )

        twoActionDialog.show()
    }

    /**
     * Checks if expiry date is fully entered.
     */
    private fun isExpiryComplete(): Boolean {

        // This uses view?, so with no view the comparison is null == 5 and the result is false
        // instead of an exception.
        return view
            ?.findViewById<AppCompatEditText>(AppResIds.etExpiryDate)
            ?.text
            ?.length == 5
    }

    /**
     * Checks if card holder name meets minimum
     * character length requirements.
     */
    private fun isHolderNameValid(): Boolean {

        // Same rule as validateHolderName, but the error label is not touched.
        return requireView()
            .findViewById<TextInputEditText>(AppResIds.etHolderName)
            .text
            .toString()
            .trim()
            .length >= 5
    }

    /**
     * Checks if CVV meets validation requirements.
     */
    private fun isCvvValid(): Boolean {

        // Same rule as validateCvv, but the error label is not touched.
        return !requireView()
            .findViewById<TextInputEditText>(AppResIds.etCvv)
            .text
            .isNullOrEmpty() &&
                requireView()
                    .findViewById<TextInputEditText>(AppResIds.etCvv)
                    .text
                    .toString()
                    .trim()
                    .length > 2
    }

    /**
     * Checks if card number meets required length
     * and has a detected brand.
     */
    private fun isCardNumberValid(): Boolean {

        // Same rule as validateCardNumber, but the error label is not touched.
        return requireView()
            .findViewById<TextInputEditText>(AppResIds.etCardNumber)
            .text
            .toString()
            .trim()
            .length == 16 &&
                cardData
                    .getBrand()
                    .isNotEmpty()
    }

    /**
     * Callback triggered when payment fails.
     */
    override fun onPaymentFailure() {

        // Re-enable input fields
        enableInputs()

        // Show card info sheet
        ViewVisibilityUtils.show(requireView().findViewById(AppResIds.bottomSheetCardInfo))

        // Hide processing animation
        view
            ?.findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
            ?.hideProcessing()
    }

    /**
     * Called with the payment response.
     *
     * This method:
     * - Hides the card info sheet
     * - Displays processing animation
     * - Opens the payment page in the payment process view
     *
     * @param response response passed to the payment process view
     */
    override fun showWebPaymentDialog(response: String) {

        // Hide card info sheet
        ViewVisibilityUtils.hide(requireView().findViewById(AppResIds.bottomSheetCardInfo))

        // Show processing animation
        view
            ?.findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
            ?.showProcessing()

        // The view is looked up when the coroutine runs, and view? skips the call if the fragment
        // view is gone by then. The return URL is also read at that point.
        GlobalScope.launch(
            Dispatchers.Main
        ) {

            val returnUrl = PaymentSession.config.returnUrl

            // Load bank payment page
            view
                ?.findViewById<PaymentProcessView>(AppResIds.paymentProcessView)
                ?.showBankPage(
                    getPaymentTitle(),
                    response,
                    this@NewCardPaymentFragment,
                    this@NewCardPaymentFragment,
                    returnUrl
                )
        }
    }

    /**
     * Callback triggered when user selects expiry date
     * from CardExpiryDialog.
     *
     * The selected month and year are normalized
     * before updating expiry field.
     */
    override fun onDateSelected(
        originalMonth: String,
        originalYear: String
    ) {

        // normalize must return text that parses as an Int. Otherwise the toInt calls below throw
        // NumberFormatException.
        val month = ExpiryUtils.normalize(originalMonth)
        val year = ExpiryUtils.normalize(originalYear)

        val monthInt = month.toInt()
        val yearInt = year.toInt()

        // Calendar.MONTH is zero-based, so +1 gives 1 to 12, the same range as the picked month.
        val currentMonth =
            Calendar.getInstance()[Calendar.MONTH] + 1

        // The current year is reduced with toShortYear so it compares with the picked year in the
        // same form.
        val currentYear =
            CardInfo.toShortYear(
                Calendar.getInstance()[Calendar.YEAR].toString()
            ).toInt()

        // Only a month earlier than the current one in the current year is rejected. For example,
        // picking month 2 when the current month is 3 shows the placeholder, while picking month 3
        // is accepted.
        if (monthInt < currentMonth && yearInt == currentYear) {

            setExpiryText(
                getString(AppResStrings.mm_yy)
            )

        } else {

            setExpiryText("$month/$year")

            // Month and year are stored only on the accepted path. A rejected pick keeps the
            // previously stored values.
            cardData.setMonth(month)
            cardData.setYear(year)
        }
    }

    /**
     * Creates and inflates the layout for this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            AppResLayouts.fragment_new_card_payment,
            container,
            false
        )
    }

    /**
     * Called immediately after the view is created.
     *
     * Responsibilities of this function:
     * - Load the loader image
     * - Show progress view
     * - Start loading the payment session
     * - Initialize UI components
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        // The base class runs first, before the progress view is shown, the session load starts
        // and setupViews runs.
        super.onViewCreated(view, savedInstanceState)

        /**
         * Load the loader image when the context check passes.
         */
        if (CardInfo.canLoadImage(context)) {

            // Glide runs only when CardInfo.canLoadImage(context) returns true. Otherwise ivLoader
            // keeps its layout content.
            Glide
                .with(this)
                .asGif()
                .load(AppResDrawables.loader)
                .into(
                    requireView()
                        .findViewById<AppCompatImageView>(AppResIds.ivLoader)
                )
        }

        // Show processing indicator
        ViewVisibilityUtils.show(
            requireView().findViewById<ConstraintLayout>(AppResIds.constraintProgress)
        )

        // Start loading the payment session
        loadPaymentSession()

        // Initialize input fields, button behavior and listeners
        setupViews()
    }

    /**
     * Sets touch behavior on a view so that the
     * listener's dismiss gesture navigates back.
     */
    private fun setDismissOnTouch(view: View) {

        view.setOnTouchListener(
            object : TouchDismissListener(activity) {

                override fun onTouchDismiss() {

                    // The listener's own handling runs first, then back navigation.
                    super.onTouchDismiss()

                    // Trigger back navigation
                    onBackRequested()
                }
            }
        )
    }

    /**
     * Hides the progress layout.
     */
    override fun onReset() {

        // onReset and hideProgress both hide the same progress layout shown in onViewCreated.
        ViewVisibilityUtils.hide(
            requireView().findViewById<ConstraintLayout>(AppResIds.constraintProgress)
        )
    }

    /**
     * Hides loading indicator when operation completes.
     */
    override fun hideProgress() {

        ViewVisibilityUtils.hide(
            requireView().findViewById<ConstraintLayout>(AppResIds.constraintProgress)
        )
    }

    /**
     * Handles back navigation inside payment flow.
     *
     * Delegates control to parent activity
     * to determine navigation behavior.
     */
    override fun onBackRequested() {
        paymentActivity.navigateBack()
    }

    /**
     * Called when fragment view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called when fragment becomes partially visible.
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * Called when fragment becomes visible again.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Factory responsible for creating
     * instances of [NewCardPaymentFragment]
     * with predefined arguments.
     */
    companion object FragmentFactory {

        /**
         * Creates a new instance of [NewCardPaymentFragment].
         *
         * @param title The title passed to the fragment
         * @return Configured instance of [NewCardPaymentFragment]
         */
        fun newInstance(
            title: String,
            isFirstScreen: Boolean
        ): NewCardPaymentFragment {

            val arguments = Bundle().apply {
                // Pass the title to the fragment
                putString("TITLE", title)
                // isFirstScreen is stored under the key that setupViews reads to hide Next and
                // left-align the title.
                putBoolean("DISPLAY_BACK_BUTTON", isFirstScreen)
            }

            return NewCardPaymentFragment().apply {
                this.arguments = arguments
            }
        }
    }
}
