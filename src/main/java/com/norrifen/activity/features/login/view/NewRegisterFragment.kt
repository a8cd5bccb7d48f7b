/*
 * Collects a username, email and password, checks each as the user types, and submits them to
 * RegisterViewModel. The observers are attached in onCreate, before any view exists, so view model
 * results reach handleUserRegistrations or handleFailure. Views are looked up again with
 * requireView in onViewCreated, on every click and on every validation. Three flags hold the last
 * verdict for each field and are shared across validate calls, because each call sees only one
 * field. A successful registration goes to the navigator's post-registration route, and a failure
 * becomes an error message.
 */
package com.norrifen.activity.features.login.view

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.features.registration.password.PasswordStrength
import com.norrifen.activity.features.registration.password.PasswordStrengthChecker
import com.norrifen.activity.features.registration.viewmodel.RegisterViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registration screen. Each input field calls back into validate, which also updates the
 * register button. The loading indicator shown on register is hidden by both the result and the
 * failure handler.
 */
class NewRegisterFragment : BaseFragment(), View.OnClickListener, CustomInputField.ValidationListener {

    private val navigator: Navigator by inject()
    private val languageManager: LanguageManager by inject()

    private val registrationViewModel: RegisterViewModel by viewModel()

    /**
     * Each flag starts false and changes only when validate runs for its own field. The register
     * button therefore stays in its disabled state until all three fields have been validated at
     * least once.
     */
    private var usernameValid: Boolean = false
    private var passwordValid: Boolean = false
    private var emailValid: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are registered once for each fragment instance, and results arrive at the two
        // handlers below.
        observe(registrationViewModel.getRegistrationResult(), ::handleUserRegistrations)
        observe(registrationViewModel.getFailure(), ::handleFailure)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_register
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.txtLanguage).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<CustomBottomButton>(R.id.btnRegister).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.txtLogin).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.txtTermConditions).setOnClickListener(this)

        bindValidationListeners()
        // The overload that takes FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older
        // releases fall back to the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<AppCompatTextView>(R.id.txtTermConditions).text = Html.fromHtml(getString(R.string.terms_conditions_), Html.FROM_HTML_MODE_COMPACT)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txtTermConditions).text = Html.fromHtml(getString(R.string.terms_conditions_))
        }
    }

    /**
     * A false result only hides the loading indicator and leaves the user on this screen. A true
     * result hands the hosting activity to the navigator, with false as the second argument.
     */
    private fun handleUserRegistrations(isRegistered: Boolean?) {
        hideLoading()
        if (isRegistered!!) {
            navigator.navigateAfterRegistration(activity!!, false)
        }
    }

    private fun bindValidationListeners() {
        requireView().findViewById<CustomInputField>(R.id.cifUserName).setValidationListener(this)
        requireView().findViewById<CustomInputField>(R.id.cifEmailAddress).setValidationListener(this)
        requireView().findViewById<CustomInputField>(R.id.cifPassword).setValidationListener(this)
    }

    /**
     * All five clickable views share this listener and are told apart by id. The register branch
     * sends whatever text the fields hold when it is clicked and does no checking of its own.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtLanguage -> changeLanguage()
            R.id.ivClose -> activity?.finish()
            R.id.btnRegister -> {
                showLoading()
                registrationViewModel.registerUser(requireView().findViewById<CustomInputField>(R.id.cifUserName).text,
                        requireView().findViewById<CustomInputField>(R.id.cifEmailAddress).text,
                        requireView().findViewById<CustomInputField>(R.id.cifPassword).text)
            }
            // The hosting activity is finished after login is started, so this screen does not
            // stay behind login.
            R.id.txtLogin -> activity?.also {
                navigator.showLogin(it)
                it.finish()
            }
            R.id.txtTermConditions -> activity?.also { navigator.showTermsAndConditions(it) }
        }
    }

    /**
     * Returns the verdict for the one field that called, while the shared flags let the button
     * reflect all three fields. An unlisted id falls through with isValid true and an empty error.
     * For the username, "ab" (2 characters) fails the minimum and a 15-character name fails the
     * maximum. Only lengths from 3 to 14 reach InputValidator.isValidUsername.
     */
    override fun validate(customInputField: CustomInputField, data: String): CustomInputField.ValidationResult {
        var isValid = true
        var error = ""
        when (customInputField.id) {
            R.id.cifUserName -> {
                when {
                    data.isEmpty() -> {
                        error = getString(R.string.enter_username)
                        isValid = false
                        usernameValid = false
                    }
                    data.length < 3 -> {
                        error = getString(R.string.username_lenght_hint)
                        isValid = false
                        usernameValid = false
                    }
                    data.length > 14 -> {
                        error = getString(R.string.username_max_lenght_hint)
                        isValid = false
                        usernameValid = false
                    }
                    !InputValidator.isValidUsername(data) -> {
                        error = getString(R.string.invalid_username)
                        isValid = false
                        usernameValid = false
                    }
                    else -> {
                        usernameValid = true
                    }
                }
            }
            R.id.cifPassword -> {
                // Only STRONG and VERY_STRONG pass. Every weaker grade gets the same requirement
                // message, so the user is not told which rule was missed.
                when (PasswordStrengthChecker.check(data)) {
                    PasswordStrength.STRONG, PasswordStrength.VERY_STRONG -> passwordValid = true
                    else -> {
                        passwordValid = false
                        error = getString(R.string.password_requirement)
                        isValid = false
                    }
                }
            }
            R.id.cifEmailAddress -> {
                // Email is optional. An empty string counts as valid, and only non-empty text is
                // checked by InputValidator.isValidEmail.
                if (data.isNotEmpty() && !InputValidator.isValidEmail(data)) {
                    error = getString(R.string.please_enter_valid_email)
                    isValid = false
                    emailValid = false
                } else {
                    emailValid = true
                }
            }
        }
        // The register button is enabled only once every field has passed validation
        val btnRegister = requireView().findViewById<CustomBottomButton>(R.id.btnRegister)
        // setState takes the enabled flag, two colours and an arrow drawable. The enabled look
        // uses appBlueColor with colorWhite and the blue arrow, and the disabled look uses
        // colorGray6 with colorGray7 and the gray arrow.
        if (usernameValid && passwordValid && emailValid) {
            btnRegister.setState(true, ContextCompat.getColor(activity!!, R.color.appBlueColor), ContextCompat.getColor(activity!!, R.color.colorWhite),
                    R.drawable.ic_line_arrow_right_blue)
        } else {
            btnRegister.setState(false, ContextCompat.getColor(activity!!, R.color.colorGray6), ContextCompat.getColor(activity!!, R.color.colorGray7),
                    R.drawable.ic_line_arrow_right_gray)

        }
        // isValid and error describe only the current field, and error stays empty when that field
        // passed.
        return CustomInputField.ValidationResult(isValid, error)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The loading indicator is hidden before branching, so every failure clears it. A null
     * failure, and any kind other than the three listed, shows nothing.
     */
    private fun handleFailure(failure: Failure?) {
        hideLoading()
        when (failure) {
            is Failure.NetworkConnection -> showError(R.string.alert_no_internet_connection)
            is Failure.AlertFailure -> showError(R.string.error_unable_to_fetch_data_from_server)
            is Failure.ServerError -> launch {
                // The server message is fetched in a coroutine, in the language the app uses.
                languageManager.getErrorMessage(failure.errorCode, sessionProvider().getLanguage()).await().also { errorStr ->
                    showErrorMessage(errorStr)
                }
            }
            else -> {}
        }
    }
}
