/*
 * Verifies a one-time code for quick access login and then decides where the user goes next.
 * Arguments supply the number, an optional AuthResponse and a subscription flag. A 60-second
 * countdown hides the resend link until it ends. Codes typed in or received automatically go to
 * CustomerProfileViewModel, together with the session id and reference from the passed quickAccess
 * if present, or else the last ones stored in SessionProvider. On success the response is saved,
 * and then the screen returns RESULT_OK, forwards notification extras from the host intent, or
 * opens home or the location-permission screen.
 */
package com.norrifen.activity.features.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomOTPInputField
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.features.location.helper.LocationPermissionHelper
import com.norrifen.activity.features.notification.model.NotificationData
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewQuickAccessOTPFragment : BaseFragment(), View.OnClickListener {

    private val router by inject<Navigator>()
    /**
     * Replaced only when the arguments carry an AUTH_RESPONSE; while quickAccess stays null,
     * verify and resend fall back to stored session values.
     */
    private var authResponse = AuthResponse()
    private var msisdn: String? = null
    private val viewModel: CustomerProfileViewModel by viewModel()
    private val preferences: SessionProvider by inject()

    private var otpTimer: CountDownTimer? = null
    /**
     * Each getter runs a fresh findViewById on every access and needs the fragment's view to
     * exist, since requireView throws otherwise.
     */
    private val txtMessage get() = requireView().findViewById<TextView>(R.id.txtMessage)
    private val txtLanguage get() = requireView().findViewById<View>(R.id.txtLanguage)
    private val ivClose get() = requireView().findViewById<View>(R.id.ivClose)
    private val txtResendOTP get() = requireView().findViewById<TextView>(R.id.txtResendOTP)
    private val txtOTPTime get() = requireView().findViewById<TextView>(R.id.txtOTPTime)
    private val btnSubmit get() = requireView().findViewById<CustomBottomButton>(R.id.btnSubmit)
    private val otpField get() = requireView().findViewById<CustomOTPInputField>(R.id.otpField)

    /**
     * When true, a successful verification ends the host activity with a result instead of
     * navigating.
     */
    private var subscriptionProcess: Boolean = false

    override fun getLayoutId() = R.layout.fragment_new_quick_access_otp

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, so each fragment instance subscribes once; verify, resend and
        // error outcomes reach the handlers below.
        observe(viewModel.loginResult, ::loginQuickAccessVerificationCodeSuccess)

        observe(viewModel.resendResult, ::resendVerificationCodeSuccess)

        observe(viewModel.failure, ::processFailure)

        // An auto-received code fills the field and is sent only when it has four characters; an
        // empty code and a failed receipt are ignored.
        setOtpListener(object : BaseFragment.OtpListener {
            override fun onOtpReceived(otp: String) {
                if (otp.isNotEmpty()) {
                    otpField.setOTP(otp)
                    submitOtpIfComplete()
                }
            }
            override fun onOtpFailed() {
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops whichever countdown was started last, either in onViewCreated or after a resend.
        otpTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts before the arguments are read, so the resend link is hidden from the first frame.
        startResendCountdown()

        arguments?.let {
            msisdn = it.getString("MSISDN")
            val authResponseFromBundle = it.getParcelable<AuthResponse>("AUTH_RESPONSE")
            if (authResponseFromBundle != null) {
                authResponse = authResponseFromBundle
            }
            subscriptionProcess = it.getBoolean("SUBSCRIPTION_PROCESS")
        }

        // msisdn stays null if the MSISDN argument is absent, and the formatter receives that
        // null.
        txtMessage.text = getString(R.string.enter_the_four_digits_sent, InputValidator.formatMsisdn(msisdn))

        txtLanguage.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        txtResendOTP.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)

        // Add OTP validation listener
        otpField.setOtpValidationListener(object : CustomOTPInputField.OtpValidationListener {
            override fun onValidationChanged(isValid: Boolean, otp: String) {
                if (isValid) {
                    // The look follows the field's validity report; onClick still checks the code
                    // length itself before submitting.
                    btnSubmit.setState(true, ContextCompat.getColor(activity!!, R.color.appBlueColor), ContextCompat.getColor(activity!!, R.color.colorWhite), R.drawable.ic_line_arrow_right_blue)

                } else {
                    btnSubmit.setState(false, ContextCompat.getColor(activity!!, R.color.colorGray6), ContextCompat.getColor(activity!!, R.color.colorGray7), R.drawable.ic_line_arrow_right_gray)

                }
            }
        })
    }

    private fun resendOtp() {
        showLoading()
        // Resend passes the session id before the reference, while verify passes the reference
        // first; any missing value becomes an empty string.
        if (authResponse.quickAccess != null) {
            viewModel.resend(msisdn ?: "", authResponse.quickAccess?.sessionId ?: "", authResponse.quickAccess?.reference ?: "",  getChannel())
        } else {
            viewModel.resend(msisdn ?: "", preferences.getLastSessionId() ?: "", preferences.getLastReference() ?: "", getChannel())
        }
    }

    private fun submitOtp() {
        showLoading()
        if (authResponse.quickAccess != null) {
            viewModel.verify(msisdn ?: "", otpField.getOTP(), authResponse.quickAccess?.reference ?: "", authResponse.quickAccess?.sessionId ?: "")
        } else {
            viewModel.verify(msisdn ?: "", otpField.getOTP(), preferences.getLastReference() ?: "", preferences.getLastSessionId() ?: "")
        }
    }

    private fun startResendCountdown() {
        txtResendOTP.visibility = View.GONE
        txtOTPTime.visibility = View.VISIBLE

        // Runs for 60000 ms and ticks every 1000 ms. With 45300 ms left, integer division shows 45
        // seconds. On finish the timer label is swapped for the resend link.
        otpTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                txtOTPTime?.text = "${getString(R.string.request_code)} $seconds ${getString(R.string.seconds)}"
            }

            override fun onFinish() {
                txtResendOTP?.visibility = View.VISIBLE
                txtOTPTime.visibility = View.GONE
            }
        }.start()
    }

    private fun loginQuickAccessVerificationCodeSuccess(authResponse: AuthResponse?) {
        setMsisdn(msisdn)

        hideLoading()
        if (authResponse != null) {
            // Stored only when the response is non-null; a null result still continues to
            // navigation.
            preferences.saveAuthResponse(authResponse, true)

        }

        // Notification extras come from the host activity's intent, not from this fragment's
        // arguments.
        val bundle = activity?.intent?.extras
        notificationBundle = bundle
        // The subscription flow takes priority, so notification extras are ignored there.
        if (subscriptionProcess) {
            activity?.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result", "Success")
            })
            activity?.finish()
        } else if(bundle != null && !bundle.isEmpty){
            notificationBundle = bundle

            // Any of screen, OfferId or NotificationId being non-empty routes to
            // processNotification. That method only navigates when OfferId is non-empty, so a
            // bundle with only NotificationId "12" leads nowhere.
            if (notificationBundle!!.getString("screen", "").length > 0) {
                processNotification(notificationBundle!!)
            } else if (notificationBundle!!.getString("OfferId", "").length > 0) {
                processNotification(notificationBundle!!)
            } else if (notificationBundle!!.getString("NotificationId", "").length > 0) {
                processNotification(notificationBundle!!)
            } else {
                // Skipped while the fragment is detached. Otherwise it goes home if location is
                // granted, or requests it and opens the permission screen.
                if(context != null) {
                    if(LocationPermissionHelper.isGranted(context!!)) {
                        router.navigateToHome(requireActivity(), false)
                    } else {
                        LocationPermissionHelper.request(context!!)
                        router.openLocationPermission(context!!)
                    }
                }
            }
        } else {
            if(context != null) {
                if(LocationPermissionHelper.isGranted(context!!)) {
                    router.navigateToHome(requireActivity(), false)
                } else {
                    LocationPermissionHelper.request(context!!)
                    router.openLocationPermission(context!!)
                }
            }
        }
    }

    private fun resendVerificationCodeSuccess(authResponse: AuthResponse?) {

        // Restarting hides the resend link for another 60 seconds after each successful resend.
        startResendCountdown()
        hideLoading()

        showAlert(
            (getText(R.string.success_cc) as String),
            (getText(R.string.alert_operation_successfully_completed) as String)

        )
    }
    /**
     * Overwritten on every successful verification with the intent extras, which may be null.
     */
    private var notificationBundle: Bundle? = Bundle.EMPTY
    private var offerId: String? = ""
    private var notificationTitle: String? = ""
    private var notificationBody: String? = ""

    /**
     * Title and body use the English keys only for Language.EN; every other language reads the
     * Arabic keys.
     */
    private fun processNotification(bundle: Bundle) {
        offerId = bundle.getString("OfferId")
        val screen = bundle.getString("screen")
        if (sessionProvider().getLanguage() == Language.EN) {
            notificationTitle = bundle.getString("NotificationEnglishTitle")
            notificationBody = bundle.getString("NotificationEnglishBody")
        } else {
            notificationTitle = bundle.getString("NotificationArabicTitle")
            notificationBody = bundle.getString("NotificationArabicBody")
        }
        if (offerId != null)
            if (offerId!!.length > 0) {
                // NotificationId and MSISDN are read with !!, so both must be present whenever
                // OfferId is non-empty. A null or empty PackageID or TreatmentCode becomes "".
                val notificationData = NotificationData(bundle.getString("NotificationId")!!,
                        notificationTitle ?: "", notificationBody ?: "", "",
                        if (bundle.getString("PackageID") == null || bundle.getString("PackageID")!!.length == 0)
                            ""
                        else
                            bundle.getString("PackageID")!!,
                        if (bundle.getString("TreatmentCode") == null || bundle.getString("TreatmentCode")!!.length == 0)
                            ""
                        else
                            bundle.getString("TreatmentCode")!!)

                activity?.let {
                    router.openNotification(it, notificationData, bundle.getString("MSISDN")!!, true)
                }
                // The host activity finishes right after the notification screen is requested.
                activity?.finish()
            }
    }

    /**
     * Exactly four characters are needed; for example, "123" does nothing and leaves the field as
     * it is.
     */
    private fun submitOtpIfComplete() {
        val otp = otpField.getOTP()
        if (otp.length == 4) {
            submitOtp()
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            // The empty check comes first and the length check follows, so only a four-character
            // code is submitted.
            R.id.btnSubmit -> {
                if (otpField.getOTP().isNotEmpty()) {
                    submitOtpIfComplete()
                }
            }

            R.id.txtResendOTP -> resendOtp()

            R.id.txtLanguage -> changeLanguage()

            // Closes without calling setResult, so a caller waiting for a result gets Android's
            // default RESULT_CANCELED.
            R.id.ivClose -> activity?.finish()
        }
    }

    companion object {
        /**
         * The bundle is read in onViewCreated under the keys MSISDN, AUTH_RESPONSE and
         * SUBSCRIPTION_PROCESS.
         */
        fun newInstance(bundle: Bundle?) = NewQuickAccessOTPFragment().apply { arguments = bundle }
    }
}
