/*
 * Runs the forgot-password and forgot-username flows on one screen, chosen by the ForgotType
 * passed in the arguments. The user enters a username (password flow) or a national ID (username
 * flow) in the cifUserName field, plus a mobile number; validate keeps one flag per field and
 * enables Next only while both are valid. Next looks up the customer by mobile number. The first
 * line of the result then decides between the alternative reset screen and a forgot request to
 * ForgotPasswordViewModel, whose success opens the confirmation screen. Every path that leaves the
 * screen finishes the hosting activity.
 */
package com.norrifen.activity.features.login.view

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response.RetrieveCustomerInfoResponce
import com.norrifen.activity.features.bundles.viewmodel.CustomerInfoViewModel
import com.norrifen.activity.features.forgot.viewmodel.ForgotPasswordViewModel
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ForgotType.PASSWORD
import com.norrifen.activity.features.login.data.ForgotType.USERNAME
import com.norrifen.activity.features.login.data.ResetType
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewForgotPasswordFragment : BaseFragment(), View.OnClickListener,
        CustomInputField.ValidationListener {
    //region Properties
    private val navigator: Navigator by inject()

    /**
     * Used only to turn a server error code into a message, always in Language.EN.
     */
    private val localizer: LanguageManager by inject()

    /**
     * Last validation result for the mobile field; validate updates it only when that field is
     * validated.
     */
    private var mobileValid: Boolean = false
    /**
     * Last validation result for the cifUserName field, whether that field holds a username or a
     * national ID.
     */
    private var idValid: Boolean = false

    private val customerInfoViewModel by viewModel<CustomerInfoViewModel>()
    private val forgotPasswordViewModel by viewModel<ForgotPasswordViewModel>()

    /**
     * Overwritten from the arguments in onViewCreated. It selects the rule for cifUserName, the
     * labels, which forgot request is sent and which flow the toggle link opens.
     */
    private var forgotType: ForgotType = PASSWORD

    override fun getLayoutId(): Int = R.layout.fragment_new_forgot_password
    //endregion

    //region Overriden methods
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before any request can start, so no response is missed;
        // failures from both view models go to handleFailure.
        customerInfoViewModel.run {
            observe(this.customerInfo, ::handleCustomerInfo)
            observe(this.failure, ::handleFailure)
        }

        forgotPasswordViewModel.run {
            observe(this.forgotPasswordResponse, ::handleForgetPasswordSuccess)
            observe(this.forgotUserNameResponse, ::handleForgetUserNameSuccess)
            observe(this.failure, ::handleFailure)
        }

        bindValidationListeners()

        // Must be read before configureForType and before any field is validated, since both
        // branch on it.
        forgotType = arguments?.getSerializable("FORGOT_SCREEN_TYPE") as ForgotType

        // Prefill applies only in the password flow, where the field holds a username. In the
        // username flow it holds an ID number. A missing USER_NAME gives an empty field.
        if (forgotType == ForgotType.PASSWORD) {
            val username = arguments?.getString("USER_NAME") ?: ""
            requireView().findViewById<CustomInputField>(ViewIds.cifUserName).text = username
        }

        // Changes views only for USERNAME; the PASSWORD flow keeps the layout as inflated.
        configureForType()

        requireView().findViewById<AppCompatTextView>(ViewIds.txtBack).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(ViewIds.txtForgotUserNamePassword).setOnClickListener(this)
        requireView().findViewById<CustomBottomButton>(ViewIds.btnNext).setOnClickListener(this)
    }
    //endregion

    //region Public methods
    override fun validate(customInputField: CustomInputField, data: String): CustomInputField.ValidationResult {
        // Checks only the field that called in, but the button state combines both flags. Example:
        // the mobile number passed earlier (mobileValid true) and the username now fails, so
        // idValid becomes false and Next is set disabled and gray.
        var valid = true
        var errorMessage = ""


        // Any other field leaves valid true and both flags unchanged.
        when (customInputField.id) {
            R.id.cifUserName -> {
                when (forgotType) {
                    PASSWORD -> if (InputValidator.isValidUsername(data)) {
                        idValid = true
                    } else {
                        valid = false
                        idValid = false
                        errorMessage = getString(R.string.invalid_username)
                    }
                    // In the username flow, the same input field must hold a national ID or
                    // residence ID number.
                    USERNAME -> if (InputValidator.isValidNationalId(data)) {
                        idValid = true
                    } else {
                        valid = false
                        idValid = false
                        errorMessage =
                                getString(R.string.invalid_national_id_iqama)
                    }
                }
            }
            R.id.cifMobileNumber -> {
                // Either mobile number format is accepted.
                if (InputValidator.isValidMsisdn(data) || InputValidator.isAlternativeMsisdn(data)) {
                    mobileValid = true
                } else {
                    valid = false
                    mobileValid = false
                    errorMessage = getString(R.string.invalid_msisdn)
                }
            }
        }

        if (idValid && mobileValid) {
            requireView().findViewById<CustomBottomButton>(ViewIds.btnNext).setState(
                    true,
                    ContextCompat.getColor(
                            activity!!,
                            R.color.appBlueColor
                    ),
                    ContextCompat.getColor(
                            activity!!,
                            R.color.colorWhite
                    ),
                    R.drawable.ic_line_arrow_right_blue
            )
        } else {
            requireView().findViewById<CustomBottomButton>(ViewIds.btnNext).setState(
                    false,
                    ContextCompat.getColor(
                            activity!!,
                            R.color.colorGray6
                    ),
                    ContextCompat.getColor(
                            activity!!,
                            R.color.colorGray7
                    ),
                    R.drawable.ic_line_arrow_right_gray
            )
        }

        // errorMessage stays empty whenever valid is true.
        return CustomInputField.ValidationResult(valid, errorMessage)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtBack -> {
                // Back leaves the whole flow by closing the hosting activity.
                activity?.finish()
            }

            R.id.txtForgotUserNamePassword -> {

                // Switch to the other forgot flow
                val forgetPasswordType = when (forgotType) {
                    PASSWORD -> USERNAME
                    USERNAME -> PASSWORD
                }
                // Opens the same screen with the other type, then finishes this activity so it is
                // not left behind.
                activity?.run {
                    navigator.openForgotCredentials(
                            this,
                            forgetPasswordType
                    )
                    finish()
                }
            }

            R.id.btnNext -> {
                // The loading indicator stays up until handleFailure, the alternative reset branch
                // or a forgot success handler hides it.
                showLoading()
                customerInfoViewModel.fetchCustomerInfo(
                        requireView().findViewById<CustomInputField>(ViewIds.cifMobileNumber).text
                )
            }
        }
    }
    //endregion

    //region Private methods

    private fun handleCustomerInfo(result: RetrieveCustomerInfoResponce?) {
        // Only the first entry of listOfMSISDN decides the route.
        val firstLine = result!!.listOfMSISDN!![0]!!
        // If the line requires it, this flow is dropped and both field values are handed to the
        // alternative reset screen.
        if (firstLine.requiresAlternativeReset()) {
            hideLoading()
            activity?.run {
                navigator.openAlternativeReset(
                        this,
                        forgotType,
                        requireView().findViewById<CustomInputField>(ViewIds.cifMobileNumber).text,
                        requireView().findViewById<CustomInputField>(ViewIds.cifUserName).text
                )
                finish()
            }
        } else {
            // Otherwise the request matching forgotType is sent with the same field values and
            // "EMAIL". The loading indicator stays visible until that request reports success or
            // failure.
            when (forgotType) {
                USERNAME -> {
                    forgotPasswordViewModel.forgotUserName(
                            requireView().findViewById<CustomInputField>(ViewIds.cifMobileNumber).text,
                            requireView().findViewById<CustomInputField>(ViewIds.cifUserName).text,
                            "EMAIL"
                    )
                }
                PASSWORD ->
                    forgotPasswordViewModel.forgotPassword(
                            requireView().findViewById<CustomInputField>(ViewIds.cifMobileNumber).text,
                            requireView().findViewById<CustomInputField>(ViewIds.cifUserName).text,
                            "EMAIL"
                    )
            }
        }
    }

    /**
     * Loading is hidden first, so every failure ends the wait even when no message is shown, as
     * for failure types not listed.
     */
    private fun handleFailure(failure: Failure?) {
        hideLoading()
        when (failure) {
            is Failure.NetworkConnection -> showError(R.string.failure_cc)
            is Failure.AlertFailure -> showError(R.string.failure_cc_alert)
            is Failure.ServerError -> launch {
                showErrorMessage(localizer.getErrorMessage(failure.errorCode, Language.EN).await())
            }
            else -> {}
        }
    }

    /**
     * The response body is not read; success alone opens the confirmation screen with the current
     * forgotType and ResetType.EMAIL.
     */
    private fun handleForgetPasswordSuccess(baseResponse: BaseResponse?) {
        hideLoading()
        activity?.run {
            navigator.openResetPasswordConfirm(
                    this,
                    forgotType,
                    ResetType.EMAIL
            )
            finish()
        }
    }

    /**
     * Does the same as handleForgetPasswordSuccess, for the username request.
     */
    private fun handleForgetUserNameSuccess(baseResponse: BaseResponse?) {
        hideLoading()
        activity?.run {
            navigator.openResetPasswordConfirm(
                    this,
                    forgotType,
                    ResetType.EMAIL
            )
            finish()
        }
    }

    private fun configureForType() {

        when (forgotType) {
            USERNAME -> {
                requireView().findViewById<AppCompatTextView>(ViewIds.txtMessage).text =
                        getString(R.string.forgot_your_username_enter_your_information_below)

                // In the username flow the field is relabeled to ask for an ID number.
                requireView().findViewById<CustomInputField>(ViewIds.cifUserName).hint =
                        getString(R.string.id_number)


                // Sets plain text input for the ID number.
                requireView().findViewById<CustomInputField>(ViewIds.cifUserName)
                        .setInputType(InputType.TYPE_CLASS_TEXT)


                // The toggle link now offers the password flow, matching the switch in onClick.
                requireView().findViewById<AppCompatTextView>(ViewIds.txtForgotUserNamePassword).text =
                        getString(R.string.forgot_your_password)
            }
            else -> {}
        }
    }

    /**
     * Routes both fields' validation to validate in this fragment; the Next button state depends
     * on it.
     */
    private fun bindValidationListeners() {
        requireView().findViewById<CustomInputField>(ViewIds.cifUserName).setValidationListener(this)
        requireView().findViewById<CustomInputField>(ViewIds.cifMobileNumber).setValidationListener(this)
    }

    //endregion

    //region Utilities
    companion object {
        /**
         * The bundle is used as given. It must carry FORGOT_SCREEN_TYPE as a ForgotType, and may
         * carry USER_NAME for the password flow.
         */
        fun newInstance(arguments: Bundle?) = NewForgotPasswordFragment().apply {
            this.arguments = arguments
        }
    }
    //endregion
}
