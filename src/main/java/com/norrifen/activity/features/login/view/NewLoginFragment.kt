/*
 * Runs the login screen: it checks the username and password as they are typed, sends them through
 * the profile view model, and handles the success or failure the view model reports back. On
 * success it saves the auth response and account. It then opens either a notification offer
 * carried by the launching intent, or the home or location-permission screen. When the view is
 * created and a stored account exists with fingerprint usable, it fills in the username and shows
 * a fingerprint dialog. That dialog's auto-login callback loads the stored password and goes
 * through the same submit path as the login button.
 */
package com.norrifen.activity.features.login.view

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.norrifen.activity.NorrifenApp
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.ScreenFactory
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.fingerprint.FingerprintAuthenticationDialogFragment
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.security.AccountHelper
import com.norrifen.activity.core.security.FingerprintHelper
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.core.util.LoginErrorCode
import com.norrifen.activity.core.utils.LoginMode
import com.norrifen.activity.core.utils.device.DeviceInfo
import com.norrifen.activity.features.location.helper.LocationPermissionHelper
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import com.norrifen.activity.features.notification.model.NotificationData
import com.norrifen.activity.features.settings.data.FingerprintSettings
import com.newrelic.agent.android.NewRelic
import tracking.events.model.SessionEvent
import javax.crypto.Cipher
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One instance is the click listener, the validator for both input fields and the fingerprint
 * dialog's auto-login listener, so all three callback kinds reach the shared fields below.
 */
class NewLoginFragment : BaseFragment(), View.OnClickListener, CustomInputField.ValidationListener,
    FingerprintAuthenticationDialogFragment.AutoLoginListener {

    /**
     * Resolved from Koin on first use rather than at construction.
     */
    private val navigator: Navigator by lazy { get<Navigator>() }

    private val viewModel: CustomerProfileViewModel by viewModel()

    /**
     * Each flag keeps the last validation result of its own field; both start false, so the login
     * button stays disabled until both fields have passed validation.
     */
    private var userNameValid = false
    private var passwordValid = false
    /**
     * Stays non-null once created, which lets showFingerprintDialog create and show at most one
     * dialog per fragment instance.
     */
    private var fingerprintDialog: FingerprintAuthenticationDialogFragment? = null
    /**
     * Overwritten with the activity's intent extras in routeFromIntent before it is read.
     */
    private var intentExtras: Bundle? = Bundle.EMPTY
    /**
     * Set by handleNotification; routeFromIntent checks it to decide whether normal post-login
     * routing is skipped.
     */
    private var offerId: String? = ""
    private var notificationTitle: String? = ""
    private var notificationBody: String? = ""
    /**
     * Each getter looks the view up again on every access through requireView, which throws if the
     * fragment has no view at that moment.
     */
    private val txtForgotPassword get() = requireView().findViewById<TextView>(R.id.txtForgotPassword)
    private val ivClose get() = requireView().findViewById<ImageView>(R.id.ivClose)
    private val txtLanguage get() = requireView().findViewById<TextView>(R.id.txtLanguage)
    private val txtRegister get() = requireView().findViewById<TextView>(R.id.txtRegister)
    private val btnLogin get() = requireView().findViewById<CustomBottomButton>(R.id.btnLogin)
    private val cifUserName get() = requireView().findViewById<CustomInputField>(R.id.cifUserName)
    private val cifPassword get() = requireView().findViewById<CustomInputField>(R.id.cifPassword)
    private val txtUsernamePaswdIncorrect get() = requireView().findViewById<TextView>(R.id.txtUsernamePaswdIncorrect)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_login

    /**
     * Needed because prefillFromAccount is limited to API 23 and above.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtForgotPassword.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        txtLanguage.setOnClickListener(this)
        txtRegister.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        attachValidationListeners()
        prefillFromAccount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered here, before any login can be submitted, so each result of
        // viewModel.login reaches loginFullAccessSuccess or handleFailure.
        observe(viewModel.authResponse, ::loginFullAccessSuccess)
        observe(viewModel.failure, ::handleFailure)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivClose -> activity?.finish()
            R.id.txtForgotPassword -> activity?.let {
                // An empty username opens the forgot-username flow; otherwise the typed username
                // is passed on to the forgot-password flow.
                if (cifUserName.text.isEmpty()) {
                    navigator.openForgotCredentials(it, ForgotType.USERNAME)
                } else {
                    navigator.openForgotCredentials(it, ForgotType.PASSWORD, cifUserName.text)
                }
            }
            R.id.txtLanguage -> changeLanguage()
            // The hosting activity is finished after registration opens, so going back does not
            // return to this login screen.
            R.id.txtRegister -> activity?.let {
                navigator.openRegistration(it)
                it.finish()
            }
            R.id.btnLogin -> submitLogin()
        }
    }

    private fun attachValidationListeners() {
        cifUserName.setValidationListener(this)
        cifPassword.setValidationListener(this)
    }

    override fun validate(
        customInputField: CustomInputField,
        data: String
    ): CustomInputField.ValidationResult {
        // Any edit to either field hides the incorrect-credentials message shown for MBE_301.
        txtUsernamePaswdIncorrect.visibility = View.GONE

        // Only the flag of the field being validated changes; the other keeps its earlier value.
        // For example, with a valid username, clearing the password sets passwordValid to false
        // and greys out the button. Fields with other ids always pass.
        val isValid = when (customInputField.id) {
            R.id.cifUserName -> {
                userNameValid = InputValidator.isValidUsername(data)
                userNameValid
            }
            R.id.cifPassword -> {
                passwordValid = data.isNotEmpty()
                passwordValid
            }
            else -> true
        }

        if (userNameValid && passwordValid) {
            btnLogin.setState(
                true,
                ContextCompat.getColor(activity!!, R.color.appBlueColor),
                ContextCompat.getColor(activity!!, R.color.colorWhite),
                R.drawable.ic_line_arrow_right_blue
            )
        } else {
            btnLogin.setState(
                false,
                ContextCompat.getColor(activity!!, R.color.colorGray6),
                ContextCompat.getColor(activity!!, R.color.colorGray7),
                R.drawable.ic_line_arrow_right_gray
            )
        }
        // The result reports only the field just checked, while the button state above reflects
        // both flags.
        return CustomInputField.ValidationResult(isValid)
    }

    private fun handleFailure(failure: Failure) {
        // The failure event is recorded and loading hidden for every failure, including types the
        // when below leaves unhandled.
        recordLoginFailure()
        hideLoading()
        when (failure) {
            is Failure.AlertFailure -> showError(R.string.failure_cc_alert)
            is Failure.NetworkConnection -> showError(R.string.failure_cc)
            is Failure.ServerError -> {
                // MBE_301 shows the inline incorrect-credentials text. Any other server code is
                // looked up through getErrorMessage inside a coroutine and then shown as a
                // message.
                if (failure.errorCode == LoginErrorCode.MBE_301.name) {
                    txtUsernamePaswdIncorrect.visibility = View.VISIBLE
                } else {
                    launch {
                        val errorMsg = getErrorMessage(failure.errorCode)
                        showErrorMessage(errorMsg)
                    }
                }
            }
            else -> {}
        }
    }

    private fun loginFullAccessSuccess(authResponse: AuthResponse?) {
        recordLoginSuccess()
        // A null response skips saving, but the session event and routing below still run.
        if (authResponse != null) {
            sessionProvider().saveAuthResponse(authResponse, true)
            // Stores the username and password currently in the fields; prefillFromAccount and
            // onAutoLogin read this stored account later.
            AccountHelper.saveAccount(
                NorrifenApp.getInstance(),
                cifUserName.text,
                cifPassword.text
            )
        }
        postSessionEvent()
        routeFromIntent()
    }

    private fun recordLoginSuccess() {
        // Records the typed username, the FULL login mode and the outcome under the same event
        // name used by recordLoginFailure.
        NewRelic.recordCustomEvent(
            "LOGIN_RECORDS_1", mapOf(
                "USERNAME" to cifUserName.text,
                "LOGIN_MODE" to LoginMode.FULL.name,
                "LOGIN_STATUS" to "Success"
            )
        )
    }

    private fun postSessionEvent() {
        val sessionEvent = SessionEvent(DeviceInfo.current())
        NorrifenApp.eventBus.post(sessionEvent)
    }

    private fun recordLoginFailure() {
        NewRelic.recordCustomEvent(
            "LOGIN_RECORDS_1", mapOf(
                "USERNAME" to cifUserName.text,
                "LOGIN_MODE" to LoginMode.FULL.name,
                "LOGIN_STATUS" to "Failure"
            )
        )
    }

    // A notification offer in the launching intent takes precedence over the normal post-login route.
    private fun routeFromIntent() {
        intentExtras = activity?.intent?.extras
        // Any one of the keys screen, OfferId or NotificationId sends the extras to
        // handleNotification. For example, screen="x" with no OfferId still sets the notification
        // title and body, but offerId stays null, so routing continues to home.
        if (intentExtras != null && !intentExtras!!.isEmpty) {
            if (intentExtras!!.getString("screen", "").isNotEmpty() ||
                intentExtras!!.getString("OfferId", "").isNotEmpty() ||
                intentExtras!!.getString("NotificationId", "").isNotEmpty()
            ) {
                handleNotification(intentExtras!!)
                // Only an offer opens the notification; otherwise the normal route follows.
                if (!offerId.isNullOrEmpty()) return
            }
        }
        hideLoading()
        context?.let {
            // With location permission granted the user goes home; otherwise permission is
            // requested and the permission screen is opened.
            if (LocationPermissionHelper.isGranted(it)) {
                navigator.openHome(ScreenFactory.of(this), false)
            } else {
                LocationPermissionHelper.request(it)
                navigator.openLocationPermission(it)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun prefillFromAccount() {
        activity?.let { context ->
            val account = AccountHelper.getAccounts(context)
            // Prefill happens only when at least one account exists and canUseFingerprint passes,
            // which includes having both a stored username and password.
            if (account.isNotEmpty() && canUseFingerprint()) {
                // The username comes from the first account's "username" user data and falls back
                // to "" when no account manager is returned.
                val username = AccountHelper.getAccountManager()?.getUserData(account[0], "username") ?: ""
                cifUserName.text = username
                val cipher = FingerprintHelper.getCipher()
                // Without a cipher no dialog is shown, and the user enters the password by hand.
                if (cipher != null) {
                    showFingerprintDialog(cipher)
                }
            }
        }
    }

    private fun hasStoredCredentials(): Boolean {
        var credentialsStored = false
        context?.let {
            // Only the first account is checked. This method is reached through canUseFingerprint,
            // whose catch turns any exception thrown here into false.
            val account = AccountHelper.getAccounts(it)[0]
            val password: String? = AccountHelper.getPassword(it)
            val username: String? = AccountHelper.getAccountManager()?.getUserData(account, "username")
            credentialsStored = !(username.isNullOrEmpty() || password.isNullOrEmpty())
        }
        return credentialsStored
    }

    private fun canUseFingerprint(): Boolean {
        return try {
            // Below API 23, or with no context, fingerprint is never offered; all three checks
            // must hold otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context?.let {
                    FingerprintHelper.isFingerprintAvailable(it) && FingerprintSettings.isEnabled(it) && hasStoredCredentials()
                } ?: false
            } else false
        } catch (exception: Exception) {
            false
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun showFingerprintDialog(cipher: Cipher) {
        if (fingerprintDialog == null) {
            fingerprintDialog = FingerprintAuthenticationDialogFragment().apply {
                setCryptoObject(FingerprintManager.CryptoObject(cipher))
                setAutoLoginListener(this@NewLoginFragment)
                setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT)
            }
            fingerprintDialog?.let {
                // The dialog is shown only if it is not already added and a fragment manager is
                // available.
                if (!it.isAdded) {
                    fragmentManager?.let { fragmentManager ->
                        it.show(fragmentManager, "FINGERPRINT")
                    }
                }
            }
        }
    }

    private fun submitLogin() {
        // Loading is hidden again by handleFailure or by routeFromIntent once the view model
        // responds.
        showLoading()
        viewModel.login(cifUserName.text, cifPassword.text)
    }

    override fun onAutoLogin() {
        try {
            // The stored password fills the field and the normal submit path runs. An exception
            // from this block is caught and ignored, so no login is attempted.
            val password = context?.let { AccountHelper.getPassword(it) }
            cifPassword.text = password ?: ""
            submitLogin()
        } catch (exception: Exception) {
        }
    }

    override fun onCancelled() {
        // Clearing the prefilled username leaves the user to type credentials by hand.
        cifUserName.text = ""
    }

    private fun handleNotification(bundle: Bundle) {
        offerId = bundle.getString("OfferId")
        bundle.getString("screen")
        // The session language selects the English title and body keys; any other language uses
        // the Arabic keys.
        if (sessionProvider().getLanguage() == Language.EN) {
            notificationTitle = bundle.getString("NotificationEnglishTitle")
            notificationBody = bundle.getString("NotificationEnglishBody")
        } else {
            notificationTitle = bundle.getString("NotificationArabicTitle")
            notificationBody = bundle.getString("NotificationArabicBody")
        }
        // Only an offer id leads to navigation; otherwise just the title and body fields are
        // updated.
        if (!offerId.isNullOrEmpty()) {
            val notificationId = bundle.getString("NotificationId")
            val msisdn = bundle.getString("MSISDN")
            // Null or empty PackageID and TreatmentCode both become "", so NotificationData
            // receives non-null strings.
            val packageId = bundle.getString("PackageID").let {
                if (it.isNullOrEmpty()) "" else it
            }
            val treatmentCode = bundle.getString("TreatmentCode").let {
                if (it.isNullOrEmpty()) "" else it
            }
            val notification =
                NotificationData(
                    notificationId, notificationTitle ?: "",
                    notificationBody ?: "",
                    "", packageId, treatmentCode
                )
            activity?.let {
                navigator.openNotification(it, notification, msisdn, true)
            }
            // Finishing the activity here ends the login screen, so the caller returns without
            // routing home.
            activity?.finish()
        }
    }
}
