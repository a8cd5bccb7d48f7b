/*
 * Shows a full-screen bottom sheet where the user types a four-digit code into four
 * single-character fields, sends that code to a verification view model and reports the outcome
 * through successCallback. onViewCreated wires the view model's live values to handlers, sizes the
 * sheet, attaches listeners and starts a countdown held by an OtpVerificationController. When the
 * countdown ends or a code is rejected, the sheet switches to a resend state. Each field feeds
 * otpEntered, which submits only when all four fields hold one character, and the action chooses
 * the verify call. A verification result or an order list dismisses the sheet before the callback
 * runs, and an order list is also stored in the activity-shared TrackOrderViewModel.
 */
package com.norrifen.activity.features.ecommerce.journey.trackOrder.view.otpVerify

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.MessageDialog
import com.norrifen.activity.core.extension.doBeforeTextChanged
import com.norrifen.activity.core.extension.hideSoftInput
import com.norrifen.activity.core.extension.invisible
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.onDeletePressed
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.extension.showSoftInput
import com.bumptech.glide.Glide
import com.norrifen.activity.features.ecommerce.journey.core.view.otpVerification.OtpVerificationController
import com.norrifen.activity.features.ecommerce.journey.trackOrder.viewmodel.TrackOrderViewModel
import com.norrifen.serviceskit.core.error.ServiceError
import com.norrifen.serviceskit.core.scenario.Scenario
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.Action
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.TrackOrderItem
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.model.TrackOrderScenario
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * action picks which verify call submitOtp makes, customerId is used only for resend, and
 * maskedMSISDN fills the description text. successCallback gets the result after the sheet is
 * dismissed. smsReceiverListener is switched off and then on again around an invalid-code reset.
 */
class TrackOrderVerification(
    private val action: Action? = null,
    private val customerId: String,
    private val maskedMSISDN: String,
    private val smsReceiverListener: ((Boolean) -> Unit),
    private val successCallback: ((Boolean) -> Unit)
) : BottomSheetDialogFragment(),
    View.OnClickListener {

    companion object {
        private val TAG = TrackOrderVerification::class.simpleName
        /**
         * Returns the simple class name, usable as the tag when this sheet is shown.
         */
        fun getTag(): String? = TAG
    }

    /**
     * Each view property is a getter that looks the view up through requireView on every access.
     * These may only be read while the fragment has a view; a read before or after that throws
     * IllegalStateException.
     */
    private val etFieldOne: EditText get() = requireView().findViewById(R.id.etFieldOne)
    private val etFieldTwo: EditText get() = requireView().findViewById(R.id.etFieldTwo)
    private val etFieldThree: EditText get() = requireView().findViewById(R.id.etFieldThree)
    private val etFieldFour: EditText get() = requireView().findViewById(R.id.etFieldFour)
    private val tvwOtpVerifyDescription: TextView get() = requireView().findViewById(R.id.tvwOtpVerifyDescription)
    private val tvwCancel: TextView get() = requireView().findViewById(R.id.tvwCancel)
    private val tvwOtpResend: TextView get() = requireView().findViewById(R.id.tvwOtpResend)
    private val tvwOtpTimer: TextView get() = requireView().findViewById(R.id.tvwOtpTimer)
    private val tvwOtpSentLabel: TextView get() = requireView().findViewById(R.id.tvwOtpSentLabel)
    private val tvwOtpResendStatus: TextView get() = requireView().findViewById(R.id.tvwOtpResendStatus)
    private val lyOtpLoading: View get() = requireView().findViewById(R.id.lyOtpLoading)
    private val ivOtpLoading: ImageView get() = requireView().findViewById(R.id.ivOtpLoading)
    /**
     * Set from the dialog in onViewCreated. It stays null if the dialog has no such view, and then
     * setSheetHeight does nothing.
     */
    private var bottomSheetView: View? = null
    private val otpController = OtpVerificationController()
    /**
     * sharedViewModel is scoped to the host activity, so the order list written here is visible to
     * other screens of that activity. otpViewModel belongs to this sheet alone.
     */
    val trackOrderViewModel: TrackOrderViewModel by sharedViewModel()
    private val otpViewModel: TrackOrderVerificationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the dialog is built later from this style.
        setStyle(STYLE_NORMAL, R.style.BottomOptionsDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.ecommerce_track_order_verify, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Goes through resetOtp to cancel the controller's countdown, whose tick and finish
        // callbacks write to this sheet's views.
        resetOtp()
    }

    override fun onStart() {
        super.onStart()
        // The dialog window fills the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        etFieldOne.run {
            requestFocus()
            showSoftInput()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // otpCaptured and otpVerified share one handler, so either one closes the sheet and
        // reports its value.
        otpViewModel.run {
            observe(orderList, ::handleOrderList)
            observe(otpCaptured, ::handleOTPCapture)
            observe(otpVerified, ::handleOTPCapture)
            observe(loading, ::handleLoader)
            observe(otpSent, ::handleOtpSent)
            observe(scenario, ::handleScenarios)
        }
        bottomSheetView =
            dialog?.findViewById(R.id.design_bottom_sheet)

        bottomSheetView?.run {
            background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bottom_sheet_dialog_bg)
        }
        // The sheet takes 94% of the screen height. For example, with a 2000 px screen the margin
        // is 120 and the sheet is 1880 px. Integer division rounds the margin down.
        val margin = (resources.displayMetrics.heightPixels * 6) / 100
        val idealHeight = resources.displayMetrics.heightPixels - margin
        setSheetHeight(idealHeight)
        registerClickListeners()
        setupFieldWatchers()
        tvwOtpVerifyDescription.run {
            text = getString(R.string.we_sent_a_code_to_the_phone_number_s_please_enter_it_below, maskedMSISDN)
        }
        // Starts the first countdown as soon as the sheet appears; a resend restarts the same
        // routine.
        startTimer()
    }

    private fun registerClickListeners() {
        // Register click listeners here
        tvwCancel.setOnClickListener(this)
        tvwOtpResend.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvwCancel -> {
                dismiss()
            }
            R.id.tvwOtpResend -> {
                // Only requests a new code. The timer restarts later, when otpSent emits true.
                otpViewModel.resendOtp(customerId)
            }
        }
    }

    /**
     * Returns the sheet to its code-sent state: empty fields, focus on the first field, the timer
     * shown and a countdown running with 120 as its length. When the countdown finishes, the sheet
     * moves to the resend state.
     */
    private fun startTimer() {
        clearOtpFields()
        etFieldOne.run {
            requestFocus()
            showSoftInput()
        }
        showResendSentState()
        startCountdown(
            120,
            {
                tvwOtpTimer.text = it
            }, {
                showNotReceivedState()
            }
        )
    }

    private fun setupFieldWatchers() {
        // Every field except the last passes the next field along with otpEntered. The delete
        // handlers get the field itself and the one before it; the first field has no previous
        // field.
        etFieldOne.doBeforeTextChanged(::otpEntered, etFieldTwo)
        etFieldTwo.doBeforeTextChanged(::otpEntered, etFieldThree)
        etFieldThree.doBeforeTextChanged(::otpEntered, etFieldFour)
        etFieldFour.doBeforeTextChanged(::otpEntered)
        etFieldOne.onDeletePressed(etFieldOne)
        etFieldTwo.onDeletePressed(etFieldTwo, etFieldOne)
        etFieldThree.onDeletePressed(etFieldThree, etFieldTwo)
        etFieldFour.onDeletePressed(etFieldFour, etFieldThree)
    }

    private fun otpEntered() {
        // Submits only when every field holds exactly one character. With three digits typed, for
        // example, nothing is sent.
        if (etFieldOne.text?.length == 1 && etFieldTwo.text?.length == 1 &&
            etFieldThree.text?.length == 1 && etFieldFour.text?.length == 1
        ) {
            // Digits are joined in field order, so fields holding 1, 2, 3 and 4 give "1234".
            val otp = StringBuilder()
                .append(etFieldOne.text)
                .append(etFieldTwo.text)
                .append(etFieldThree.text)
                .append(etFieldFour.text)
                .toString()
            etFieldFour.hideSoftInput()
            etFieldFour.clearFocus()
            submitOtp(otp)
        }
    }

    private fun submitOtp(otp: String) {
        // A null action, or one without its own case, goes to the general verifyOtp.
        when (action) {
            Action.CHANGE_DELIVER -> otpViewModel.verifyChangeDeliveryOtp(otp)
            Action.CHANGE_EMAIL -> {
            }
            Action.CANCEL_MNP_TRANSFER -> otpViewModel.verifyCancelMnpTransferOtp(otp)
            else -> otpViewModel.verifyOtp(otp)
        }
    }

    private fun clearOtpFields() {
        etFieldOne.text?.clear()
        etFieldTwo.text?.clear()
        etFieldThree.text?.clear()
        etFieldFour.text?.clear()
    }

    private fun hideLoader() {
        lyOtpLoading.invisible()
        ivOtpLoading.invisible()
    }

    private fun handleOtpSent(sent: Boolean?) {
        // Null and false are ignored. Only a confirmed send clears the fields and restarts the
        // countdown.
        if (sent == true)
            startTimer()
    }

    private fun showLoader() {
        lyOtpLoading.show()
        ivOtpLoading.show()
        context?.run {
            Glide.with(this).asGif().load(R.drawable.ic_gif_loader).into(ivOtpLoading)
        }
    }

    private fun handleLoader(isLoading: Boolean?) {
        when {
            isLoading == true -> {
                showLoader()
            }

            // Null is treated like false, so the loader stays hidden until loading is true.
            isLoading == false || isLoading == null -> {
                hideLoader()
            }
        }
    }

    private fun handleOTPCapture(isVerified: Boolean?) {
        // The sheet is dismissed before the callback runs, and a null value is reported as false.
        dismiss()
        successCallback(isVerified ?: false)
    }

    private fun handleOrderList(list: List<TrackOrderItem>?) {
        // A null list is stored as empty. The callback reports true here whatever the list holds.
        trackOrderViewModel.updateOrderList(list ?: emptyList())
        dismiss()
        successCallback(true)
    }

    private fun handleScenarios(scenario: Scenario?) {
        // Scenarios of any other kind change nothing.
        when (scenario) {
            is TrackOrderScenario.InvalidOtp -> {
                showInvalidOtp()
            }
            is TrackOrderScenario.RequestFailed,
            is ServiceError -> {
                // The dialog's button only closes this sheet; it does not retry.
                showActionDialog(
                    getString(R.string.something_wrong),
                    getString(R.string.we_will_figure_out_issue),
                    getString(R.string.cancel)
                ) {
                    dismiss()
                }
            }
        }
    }

    private fun showInvalidOtp() {
        // The SMS listener is turned off while the fields are cleared and turned back on
        // afterwards.
        smsReceiverListener(false)
        clearOtpFields()
        etFieldOne.run {
            requestFocus()
            showSoftInput()
        }
        // Order matters here. showNotReceivedState writes the blue not-received message, and the
        // next call replaces it with the red invalid-code message in medium weight.
        showNotReceivedState()
        val font = ResourcesCompat.getFont(requireContext(), R.font.scandia_medium)
        setResendMessage(getString(R.string.that_code_was_not_valid), R.color.redColor, font)
        smsReceiverListener(true)
    }

    private fun showNotReceivedState() {
        // Cancels the countdown, so an invalid code also stops the timer early.
        resetOtp()
        tvwOtpSentLabel.invisible()
        tvwOtpTimer.invisible()
        tvwOtpResend.show()
        val font = ResourcesCompat.getFont(requireContext(), R.font.scandia_regular)
        setResendMessage(getString(R.string.did_not_receive_the_code), R.color.newBlueColor, font)
    }

    private fun showResendSentState() {
        tvwOtpResend.invisible()
        tvwOtpResendStatus.text = getString(R.string.otp_new_code_sent)
        tvwOtpSentLabel.show()
        tvwOtpTimer.show()
    }

    // The message goes to the status label, while color and font style the resend button
    private fun setResendMessage(message: String, color: Int, typeface: Typeface?) {
        tvwOtpResendStatus.text = message
        tvwOtpResend.setTextColor(ContextCompat.getColor(requireContext(), color))
        tvwOtpResend.typeface = typeface
    }

    private fun setSheetHeight(height: Int) {
        bottomSheetView?.apply {
            this.layoutParams?.height = height
            // The peek height equals the full height, so the sheet opens fully expanded rather
            // than partly shown.
            BottomSheetBehavior.from(this).setPeekHeight(height)
        }
    }

    /**
     * Needs at least four characters. A shorter string throws an IndexOutOfBoundsException at the
     * first missing index, and any characters past the fourth are ignored.
     */
    fun setOtp(otp: String) {
        val chars = otp.toCharArray()
        etFieldOne.setText(chars[0].toString())
        etFieldTwo.setText(chars[1].toString())
        etFieldThree.setText(chars[2].toString())
        etFieldFour.setText(chars[3].toString())
    }

    fun showActionDialog(title: String, msg: String, actionText: String, onAction: (() -> Unit)?) {
        // Nothing is shown when the fragment has no context.
        context?.run {
            MessageDialog(
                this,
                title,
                msg,
                actionText,
                object : MessageDialog.PositiveActionListener {
                    override fun onPositiveAction() {
                        onAction?.invoke()
                    }
                }
            ).run {
                show()
            }
        }
    }

    fun resetOtp() {
        otpController.cancelCountdown()
    }

    /**
     * Forwards to the controller, which holds the countdown state that resetOtp cancels.
     */
    fun startCountdown(time: Long, onTick: (String) -> Unit, onFinish: () -> Unit) {
        otpController.startCountdown(time, onTick, onFinish)
    }
}
