package com.norrifen.activity.features.payment.norrifenView

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.payment.model.DataAddon
import com.norrifen.activity.features.payment.model.PaymentRequest
import com.norrifen.activity.features.payment.view.PaymentFlowActivity
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.result.Outcome
import com.norrifen.paymentkit.util.LineType
import org.koin.android.ext.android.inject

/** A step of the app's payment screens, hosted by PaymentFlowActivity, which holds the payment under way. */
abstract class PaymentFlowBaseFragment : BaseFragment() {

    val navigator: Navigator by inject()

    val paymentActivity: PaymentFlowActivity get() = requireActivity() as PaymentFlowActivity

    val paymentRequest: PaymentRequest get() = paymentActivity.paymentRequest

    val preferences: SessionProvider get() = sessionProvider()

    /** Whether back steps back within the flow; when not, back leaves the payment screens. */
    open fun isBackEnabled(): Boolean = true

    fun paymentDetails(): PaymentRequest = paymentRequest

    fun ongoingPackage(): DataAddon = paymentActivity.ongoingPackage!!

    fun isFromShop(): Boolean = paymentActivity.isFromShop()

    /** Loads what a step shows beyond the request; the steps here need nothing more. */
    open fun fetchData() {}

    fun showMessage(message: String) = showErrorMessage(message)

    fun hideKeyboard(view: View) {
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun navigateToHome() = navigator.openHome(requireActivity(), true)

    fun goToPostpaidPayment() = startPayment(LineType.POSTPAID, paymentRequest.amount.toString().toDouble()) { navigateToHome() }

    /** Hands the payment to the card payment sheet; onPaid runs once it is paid. */
    fun startPayment(lineType: LineType, amount: Double, onPaid: () -> Unit) {
        val msisdn = paymentRequest.msisdnInfo?.msisdn ?: ""
        val token = PlatformPreferences.getInstance(requireContext()).getString(SessionProvider.AUTHORIZATION_HEADER, null)?.substringAfter(" ") ?: ""
        PaymentSession.start(requireContext(), PaymentSession.Request(
            PaymentSession.PaymentLine(lineType, amount, msisdn),
            PaymentSession.PaymentConfig(token, CURRENT_ENV.trimEnd('/') + "/payment/return"),
            PaymentSession.User(msisdn, preferences.authorization == SessionProvider.Authorization.NORRIFEN)
        ) { if (it is Outcome.Succeeded) onPaid() })
    }
}
