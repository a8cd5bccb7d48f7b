/*
 * A phone-number login screen: it checks the number as it is typed and sends it either to a quick
 * login request or to the full login screen. A tap on the verify button with the
 * multiple-countries flag set first looks up customer info, and handleCustomerInfo checks the
 * customer type before the same routing runs. Results arrive through observers of two view models
 * registered in onCreate: an auth response leads to the home screen, and failures from either
 * model go to one shared handler. Arguments read in onViewCreated set the subscription flag, the
 * country flag and the required customer type. Each login success or failure is recorded as an
 * analytics event.
 */
package com.norrifen.activity.features.login.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.NorrifenApp
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.customviews.BottomSheetOneAction
import com.norrifen.activity.core.customviews.BottomSheetTwoAction
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.core.utils.LoginMode
import com.norrifen.activity.core.utils.device.DeviceInfo
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.bundles.viewmodel.CustomerInfoViewModel
import com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response.RetrieveCustomerInfoResponce
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tracking.events.model.SessionEvent

class NewQuickAccessFragment : BaseFragment(), View.OnClickListener,
    CustomInputField.ValidationListener {

    companion object {
        /**
         * The bundle becomes the fragment's arguments; onViewCreated reads the keys
         * SUBSCRIPTION_PROCESS, MULTIPLE_COUNTRIES_BUNDLE and CUSTOMER_TYPE from it. A null bundle
         * or a missing key leaves the flags false and the type empty.
         */
        fun createInstance(bundle: Bundle?): NewQuickAccessFragment {
            val fragment = NewQuickAccessFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Passed on to both the login and home navigation, and decides whether the language control is
     * shown.
     */
    private var isSubscriptionProcess = false

    private val navigator: Navigator by inject()
    private val customerProfileViewModel: CustomerProfileViewModel by viewModel()
    private val customerInfoViewModel: CustomerInfoViewModel by viewModel()
    /**
     * When true, the verify button looks up customer info before routing instead of routing
     * straight away.
     */
    private var isMultipleCountries = false
    /**
     * Unless this equals CustomerType.ALL.value, the first number returned by the customer info
     * lookup must have this same type to continue.
     */
    private var customerType = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_quick_access
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Failures from both view models go to the same handleFailure, so a failed customer info
        // lookup is also recorded as a failed login.
        customerProfileViewModel
            .also {
                observe(it.authResponse, this::loginQuickAccessSuccess)
                observe(it.failure, this::handleFailure)
            }

        customerInfoViewModel
            .also {
                observe(it.customerInfo, this::handleCustomerInfo)

                observe(it.failure, this::handleFailure)

            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view
            .also {
                it.findViewById<AppCompatTextView>(ViewIds.txtLanguage).setOnClickListener(this)
                it.findViewById<AppCompatImageView>(ViewIds.ivClose).setOnClickListener(this)
                it.findViewById<AppCompatTextView>(ViewIds.txtRegister).setOnClickListener(this)
                it.findViewById<CustomBottomButton>(ViewIds.btnVerifyNumber).setOnClickListener(this)
            }

        // Both calls use requireView, which is valid here because the view now exists; neither of
        // them depends on the argument values read below.
        setupValidation()
        prefillMsisdn()
        isSubscriptionProcess =
            arguments?.getBoolean("SUBSCRIPTION_PROCESS") ?: false
        isMultipleCountries = arguments?.getBoolean("MULTIPLE_COUNTRIES_BUNDLE") ?: false
        customerType = arguments?.getString("CUSTOMER_TYPE") ?: ""

        // The language control is shown only in the subscription process; otherwise it keeps the
        // visibility set by the layout.
        if (isSubscriptionProcess) view.findViewById<AppCompatTextView>(ViewIds.txtLanguage).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtLanguage -> {
                changeLanguage()
            }
            R.id.ivClose -> {
                activity?.finish()
            }
            R.id.txtRegister -> {
                activity?.let {
                    navigator.openRegistration(it)
                    it.finish()
                }
            }
            R.id.btnVerifyNumber -> {
                // The quick-login check runs first, so a number that passes both checks takes the
                // quick login path. A number that passes neither check does nothing, and in the
                // multi-country case loading stays shown until handleCustomerInfo or handleFailure
                // runs.
                requireView().findViewById<CustomInputField>(ViewIds.inputMsisdn).text.also { msisdn ->
                    if (isMultipleCountries) {
                        showLoading()
                        customerInfoViewModel.fetchCustomerInfo(msisdn)
                    } else {
                        when {
                            InputValidator.isQuickLoginNumber(msisdn) -> {
                                quickLogin()
                            }
                            InputValidator.isLoginNumber(msisdn) -> {
                                openLoginFlow()
                            }
                        }
                    }
                }

            }
            else -> {
            }
        }
    }

    /**
     * Fills the field only when QUICK_LOGIN_MSISDN holds a non-empty value; a null or empty value
     * leaves the field as it is.
     */
    private fun prefillMsisdn() {
        activity?.let { activity ->
            PlatformPreferences.getInstance(activity)
                .getString("QUICK_LOGIN_MSISDN", "")
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    requireView().findViewById<CustomInputField>(ViewIds.inputMsisdn).text = it
                }
        }
    }

    /**
     * Registers this fragment as the field's validator, so validate runs against the input field.
     */
    private fun setupValidation() =
        requireView().findViewById<CustomInputField>(ViewIds.inputMsisdn)
            .also { it.setValidationListener(this) }

    private fun handleCustomerInfo(retrieveCustomerInfoResponse: RetrieveCustomerInfoResponce?) {

        // Numbers of another customer type than the requested one may not continue
        if (customerType != CustomerType.ALL.value) {
            // Only the customer type of the first number in listOfMSISDN decides whether this
            // login may go on; no number counts as a mismatch. A match falls through to the same
            // routing used when there is a single country.
            if (retrieveCustomerInfoResponse?.listOfMSISDN?.firstOrNull()?.customerType != customerType) {
                // Ends the loading that onClick started, because this branch neither logs in nor
                // leaves the screen.
                hideLoading()
                // Any type other than postpaid or prepaid falls back to the prepaid message.
                val customerTypeMessage = when (customerType) {
                    CustomerType.POSTPAID.value -> {
                        getString(R.string.bundle_for_postpaid_users)
                    }
                    CustomerType.PREPAID.value -> {
                        getString(R.string.bundle_for_prepaid_users)
                    }
                    else -> {
                        getString(R.string.bundle_for_prepaid_users)
                    }
                }
                // The sheet cannot be cancelled; its only button closes the whole activity.
                showOneActionSheet(customerTypeMessage)
                return
            }
        }

        // The field is read again when the response arrives, so the routing uses the current text,
        // not the text sent to the lookup.
        val msisdn = requireView().findViewById<CustomInputField>(ViewIds.inputMsisdn).text
        when {
            InputValidator.isQuickLoginNumber(msisdn) -> {
                quickLogin()
            }
            InputValidator.isLoginNumber(msisdn) -> {
                openLoginFlow()
            }
        }
    }

    /**
     * A number that passes either login check enables the button in blue with a blue arrow and
     * returns an empty message. Any other number disables it in gray and returns the
     * invalid_number text. Calls to activity!! throw if the fragment is detached.
     */
    override fun validate(customInputField: CustomInputField, data: String): CustomInputField.ValidationResult {
        val (isValidMsisdn, errorMessage) =
            when {
                InputValidator.isQuickLoginNumber(data) ||
                        InputValidator.isLoginNumber(data) -> {
                    true to ""
                }
                else -> {
                    false to getString(R.string.invalid_number)
                }
            }
        if (isValidMsisdn) {
            requireView().findViewById<CustomBottomButton>(ViewIds.btnVerifyNumber).setState(
                true, ContextCompat.getColor(
                    activity!!,
                    R.color.appBlueColor
                ), ContextCompat.getColor(activity!!, R.color.colorWhite),
                R.drawable.ic_line_arrow_right_blue
            )
        } else {
            requireView().findViewById<CustomBottomButton>(ViewIds.btnVerifyNumber).setState(
                false, ContextCompat.getColor(
                    activity!!,
                    R.color.colorGray6
                ), ContextCompat.getColor(activity!!, R.color.colorGray7),
                R.drawable.ic_line_arrow_right_gray
            )
        }

        return CustomInputField.ValidationResult(
            valid = isValidMsisdn,
            message = errorMessage
        )
    }

    /**
     * The failure is recorded and loading is hidden before the failure type is checked, so both
     * happen for every failure, including the types that show nothing.
     */
    private fun handleFailure(failure: Failure) {
        recordLoginFailure()
        hideLoading()
        when (failure) {
            is Failure.NetworkConnection -> {
                showError(R.string.failure_cc)
            }
            is Failure.AlertFailure -> {
                showError(R.string.failure_cc_alert)
            }
            is Failure.ServerError -> {
                when (failure.errorCode) {
                    "MBE_301" -> {
                        // A non-cancellable sheet for error code MBE_301: the primary button only
                        // dismisses it so the user can try again, and the secondary button opens
                        // the forgot-password flow first.
                        BottomSheetTwoAction.Builder().run {
                            setTitle(getString(R.string.incorrect_username_or_password))
                            setDescription(getString(R.string.username_or_password_you_entered_is_not_correct))
                            setPrimaryButtonText(getString(R.string.btn_retry))
                            setSecondaryButtonText(getString(R.string.forgot_password_dialog))
                            setPrimaryListener(object : BottomSheetTwoAction.TwoActionListener {
                                override fun onAction(bottomSheetDialogFragment: BottomSheetDialogFragment) {
                                    bottomSheetDialogFragment.dismiss()
                                }

                            })
                            setSecondaryListener(object : BottomSheetTwoAction.TwoActionListener {
                                override fun onAction(bottomSheetDialogFragment: BottomSheetDialogFragment) {
                                    navigator.openForgotCredentials(activity!!, ForgotType.PASSWORD)
                                    bottomSheetDialogFragment.dismiss()
                                }
                            })
                            build().apply {
                                isCancelable = false
                            }
                        }.show(activity!!.supportFragmentManager, "BottomSheetTwoAction")
                    }
                    else -> {
                        // Every other error code is turned into text by getErrorMessage inside
                        // launch and then shown.
                        launch {
                            getErrorMessage(failure.errorCode).also { description ->
                                showErrorMessage(description)
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Logs the text currently in the input field as USERNAME, so the recorded value is whatever
     * the field holds at the moment of failure.
     */
    private fun recordLoginFailure() =
        NewRelic.recordCustomEvent(
            "LOGIN_RECORDS_1",
            mapOf<String, String>(
                Pair(
                    "USERNAME",
                    requireView().findViewById<CustomInputField>(
                        ViewIds.inputMsisdn
                    ).text
                ),
                Pair("LOGIN_MODE", LoginMode.QUICK.name),
                Pair("LOGIN_STATUS", "Failure")
            )
        )

    /**
     * Builds the same event as recordLoginFailure except for the status, so success and failure
     * share one event name and one set of keys.
     */
    private fun recordLoginSuccess() =
        NewRelic.recordCustomEvent(
            "LOGIN_RECORDS_1",
            mapOf<String, String>(
                Pair(
                    "USERNAME",
                    requireView().findViewById<CustomInputField>(
                        ViewIds.inputMsisdn
                    ).text
                ),
                Pair("LOGIN_MODE", LoginMode.QUICK.name),
                Pair("LOGIN_STATUS", "Success")
            )
        )

    /**
     * Loading shown here is hidden by loginQuickAccessSuccess or handleFailure, whichever observer
     * fires.
     */
    private fun quickLogin() {
        showLoading()
        customerProfileViewModel.quickLogin(
            msisdn = requireView().findViewById<CustomInputField>(
                ViewIds.inputMsisdn
            ).text,
            tenantId = getTenantId()
        )
    }

    /**
     * Hands the number and subscription flag to the full login screen, then finishes this activity
     * so that going back does not return here.
     */
    private fun openLoginFlow() {
        activity?.let {
            navigator.openLogin(
                activity = it,
                msisdn = requireView().findViewById<CustomInputField>(
                    ViewIds.inputMsisdn
                ).text,
                isSubscriptionProcess = isSubscriptionProcess
            )
            it.finish()
        }
    }

    /**
     * Success is recorded and the session event is posted even when authResponse is null; the home
     * screen opens only for a non-null response while the fragment is attached. This activity is
     * not finished here.
     */
    private fun loginQuickAccessSuccess(authResponse: AuthResponse?) {
        recordLoginSuccess()
        reportLoginEvent()
        hideLoading()
        authResponse?.run {
            activity?.let {
                navigator.openHome(
                    activity = it,
                    username = requireView().findViewById<CustomInputField>(
                        ViewIds.inputMsisdn
                    ).text,
                    authResponse = authResponse,
                    isSubscriptionProcess = isSubscriptionProcess
                )
            }
        }
    }

    /**
     * The sheet is shown only while the fragment is attached to an activity; otherwise it is built
     * and then dropped.
     */
    private fun showOneActionSheet(message: String) {
        BottomSheetOneAction.Builder().run {
            setContent(message)
            setPositiveActionText(getString(R.string.ok))
            setPositiveAction(object : BottomSheetOneAction.ActionListener {

                override fun onAction(bottomSheetDialogFragment: BottomSheetDialogFragment) {
                    bottomSheetDialogFragment.dismiss()
                    activity?.finish()
                }

            })
            build().apply {
                isCancelable = false
            }
        }
            .let {
                activity?.let { activity ->
                    it.show(activity.supportFragmentManager, "BottomSheetOneAction")
                }

            }
    }

    /**
     * Builds a SessionEvent from the current device info and posts it on the app-wide event bus.
     */
    private fun reportLoginEvent() =
        SessionEvent(DeviceInfo.current())
            .also { event -> NorrifenApp.eventBus.post(event) }

    /**
     * Only calls the superclass; no view references are held here that would need clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
