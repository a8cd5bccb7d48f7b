/*
 * Runs a verification screen that takes either a 4-digit SMS code or, when
 * InputValidator.isLoginNumber accepts the number, an ID number of up to 20 characters. A
 * companion factory packs the number and mode flags into arguments, and onViewCreated reads them.
 * setupViewForMode then shapes the input field and starts the resend countdown, and setupListeners
 * wires clicks and the field watcher. Submissions go to CustomerProfileViewModel through verify,
 * resend or loginWithIqama. The results arrive through observers registered in onCreate and reach
 * success handlers, which save the auth response and then either finish the host activity with a
 * result or move on to home or the location-permission screen.
 */
package com.norrifen.activity.features.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.util.HuaweiMobileServicesUtils
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.features.location.helper.LocationPermissionHelper
import com.norrifen.activity.features.notification.model.NotificationData
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import com.norrifen.activity.features.numberVerification.FriendNumberActivity

import kotlinx.coroutines.CoroutineScope

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as its own click listener: setupListeners registers this fragment on four views, and
 * onClick dispatches on the clicked view's id.
 */
class VerificationFragment : BaseFragment(), View.OnClickListener, CoroutineScope {
    /**
     * Resolved from Koin on first use, so no navigation lookup happens until a click or success
     * handler needs it.
     */
    private val router: Navigator by lazy { getKoin().get() }
    // true when the number signs in with its owner's national ID / iqama number instead of an SMS code
    var isNationalIdFlow: Boolean = false
        private set
    /**
     * Read from "IS_NUMBER_VERIFICATION_PROCESS". Together with isBuyAddon it decides whether the
     * watcher auto-submits and whether success finishes the host activity with a result instead of
     * navigating.
     */
    var isNumberVerification = false
        private set
    var isBuyAddon = false
        private set
    /**
     * Only reaches the caller as "LOW_BALANCE" in the buy-addon result, and only when the host is
     * FriendNumberActivity.
     */
    private var isLowBalance = false
    private var msisdn: String? = null
    private val viewModel: CustomerProfileViewModel by viewModel()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Refilled from the host activity's intent on every code-verification success; Bundle.EMPTY
     * stands in when the activity or its extras are missing.
     */
    private var extras: Bundle = Bundle.EMPTY
    /**
     * Set by openNotificationTarget. A non-empty value makes
     * loginQuickAccessVerificationCodeSuccess stop before its flow-specific navigation.
     */
    private var offerId: String? = ""
    private var notificationTitle: String? = ""
    private var notificationBody: String? = ""
    /**
     * Replaced from the "AUTH_RESPONSE" argument when present. newInstanceWithOtp never stores
     * that key, so this default stays, and when its quickAccess is null, resend and verify take
     * the session id and reference from sessionProvider instead.
     */
    private var authResponse: AuthResponse = AuthResponse()

    override fun getLayoutId(): Int = R.layout.fragment_verification

    override fun getTitle(): String = getString(R.string.verify_my_number)

    /**
     * mDidntGetCodeTimer_tv is registered as a click source but has no branch here, so taps on it
     * do nothing. Need-help does nothing if the fragment has no context.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNeedHelp_tv -> router.openNeedHelp(context ?: return)
            R.id.mConfirm_btn -> onConfirmClicked()
            R.id.mResendAgain_tv -> requestResendCode()
        }
    }

    /**
     * Observers are attached once per fragment instance, before arguments are read in
     * onViewCreated. The handlers read the mode flags when a result arrives, not when they are
     * registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.run {
            observe(authResponse, this@VerificationFragment::loginQuickAccessDataLineSuccess)
            observe(loginResult, this@VerificationFragment::loginQuickAccessVerificationCodeSuccess)
            observe(resendResult, this@VerificationFragment::resendVerificationCodeSuccess)
            observe(failure, this@VerificationFragment::processFailure)
        }
        if (HuaweiMobileServicesUtils.isHmsDevice(activity)) {
            Log.i("VerificationFragment ", "disable sms read on HMS")
        } else {
            // On HMS devices SMS reading is skipped, so the code must be typed. Elsewhere a
            // non-empty OTP is written into the field and confirmed once: in the number-verification
            // and buy-addon flows the field's watcher submits it.
            setOtpListener(object : BaseFragment.OtpListener {
                override fun onOtpReceived(otp: String) {
                    if (otp.isNotEmpty()) {
                        requireView().findViewById<EditText>(ViewIds.mActivationCode_et).setText(otp)
                        // Case by case: in the ID flow the watcher never submits, so confirm
                        // happens here. In plain login (both flags false) the watcher only enables
                        // the button, so confirm happens here too. Only number-verification or
                        // buy-addon outside the ID flow relies on setText firing the watcher.
                        if (isNationalIdFlow || (!isNumberVerification && !isBuyAddon)) onConfirmClicked()
                    }
                }

                override fun onOtpFailed() {}
            })
        }
    }

    /**
     * The timer is cancelled only when the fragment itself is destroyed; its callbacks use view?
     * to survive the view going away earlier.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys read as false or null. A null msisdn is checked as "" for the ID flow and
        // leaves the hint without a number.
        if (arguments != null) {
            msisdn = arguments!!.getString(getMsisdnKey())
            isNumberVerification = arguments!!.getBoolean("IS_NUMBER_VERIFICATION_PROCESS")
            isNationalIdFlow = InputValidator.isLoginNumber(msisdn ?: "")
            isBuyAddon = arguments!!.getBoolean("IS_BUY_ADDON_PROCCESS")
            isLowBalance = arguments!!.getBoolean("IS_LOW_BALANCE")
            arguments!!.getParcelable<AuthResponse>("AUTH_RESPONSE")?.let {
                authResponse = it
            }
        }
        // Must run after the flags above are set, because both calls branch on them.
        setupViewForMode()
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(ViewIds.mNeedHelp_tv).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.mConfirm_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.mDidntGetCodeTimer_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.mResendAgain_tv).setOnClickListener(this)
        // Watcher rules: in plain login it only toggles the confirm button. In the other modes,
        // outside the ID flow, any length other than 4 shows mInvalid_tv, so typing "1", "12" and
        // "123" shows the error until the fourth digit hides it and submits. Each later edit that
        // brings the length back to 4 submits again.
        requireView().findViewById<TextView>(ViewIds.mActivationCode_et).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (!isNumberVerification && !isBuyAddon) {
                    requireView().findViewById<Button>(ViewIds.mConfirm_btn).isEnabled = requireView().findViewById<TextView>(ViewIds.mActivationCode_et).text!!.isNotEmpty()
                } else {
                    if (!isNationalIdFlow) {
                        if (requireView().findViewById<TextView>(ViewIds.mActivationCode_et).text.toString().length == 4) {
                            requireView().findViewById<TextView>(ViewIds.mInvalid_tv).visibility = View.GONE
                            onConfirmClicked()
                        } else {
                            requireView().findViewById<TextView>(ViewIds.mInvalid_tv).visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Receives the view model's loginResult after verify or loginWithIqama. The response is saved
     * through sessionProvider before any navigation decision is made.
     */
    private fun loginQuickAccessVerificationCodeSuccess(authResponse: AuthResponse?) {
        hideLoading()
        if (authResponse != null) {
            sessionProvider().saveAuthResponse(authResponse, true)
        }

        // Notification extras on the host activity's intent take priority over the flow result. A
        // non-empty "screen", "OfferId" or "NotificationId" hands the bundle to
        // openNotificationTarget, and one with an offer skips all flow-specific navigation below.
        extras = activity?.intent?.extras ?: Bundle.EMPTY
        if (!extras.isEmpty) {
            if (extras.getString("screen", "").isNotEmpty()) {
                openNotificationTarget(extras)
                // openNotificationTarget has already opened the notification and finished the
                // activity in this case, so continuing would navigate a second time.
                if (!offerId.isNullOrEmpty()) return
            } else if (extras.getString("OfferId", "").isNotEmpty()) {
                openNotificationTarget(extras)
                if (!offerId.isNullOrEmpty()) return
            } else if (extras.getString("NotificationId", "").isNotEmpty()) {
                openNotificationTarget(extras)
                if (!offerId.isNullOrEmpty()) return
            }
        }
        // Exactly one outcome is taken. Number verification finishes with RESULT_OK and "result" =
        // "Success", buy-addon finishes with the retrieved user, and plain login goes home or asks
        // for location permission.
        if (isNumberVerification) {
            val returnIntent = Intent()
            returnIntent.putExtra("result", "Success")
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        } else if (isBuyAddon) {
            val returnIntent = Intent()
            // Any other host still finishes with RESULT_OK, but with an intent carrying no extras.
            if (activity is FriendNumberActivity) {
                val activity = activity as FriendNumberActivity
                returnIntent.putExtra("RETRIEVED_USER", activity.retrievedUser())
                returnIntent.putExtra("LOW_BALANCE", isLowBalance)
            }
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        } else {
            context?.let {
                // With permission already granted the user goes straight home. Otherwise the
                // permission request and the permission screen are both started.
                if (LocationPermissionHelper.isGranted(it)) {
                    router.navigateToHome(requireActivity(), false)
                } else {
                    LocationPermissionHelper.request(it)
                    router.openLocationPermission(it)
                }
            }
        }
    }

    /**
     * Sends the number, session id, reference and getChannel() to the view model. Each null
     * becomes "", and the values come from quickAccess when present, else from the last values
     * stored in sessionProvider.
     */
    private fun requestResendCode() {
        showLoading()
        if (authResponse.quickAccess != null) {
            viewModel.resend(
                msisdn ?: "",
                authResponse.quickAccess?.sessionId ?: "",
                authResponse.quickAccess?.reference ?: "",
                getChannel()
            )
        } else {
            viewModel.resend(
                msisdn ?: "",
                sessionProvider().getLastSessionId() ?: "",
                sessionProvider().getLastReference() ?: "",
                getChannel()
            )
        }
    }

    /**
     * A successful resend restarts the 60-second countdown, hiding the resend link again, and then
     * confirms with an alert.
     */
    private fun resendVerificationCodeSuccess(authResponse: AuthResponse?) {
        startResendTimer()
        hideLoading()
        showAlert(
            getText(R.string.success_cc) as String,
            getText(R.string.alert_operation_successfully_completed) as String
        )
    }

    /**
     * Hides the resend link while the countdown is visible. onFinish reverses this, so only one of
     * the two shows at a time.
     */
    private fun startResendTimer() {
        requireView().findViewById<TextView>(ViewIds.mResendAgain_tv).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.mDidntGetCodeTimer_tv).visibility = View.VISIBLE
        // Runs for 60 s with a tick every second. Integer division truncates, so 42_500 ms left
        // shows 42. A timer still running from an earlier view is cancelled first.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // view? is used because ticks and finish can arrive after the view is gone. The
                // timer is cancelled in onDestroy or when a new one starts.
                val textView = view?.findViewById<TextView>(ViewIds.mDidntGetCodeTimer_tv)
                // Shows text such as "<request_code> 59 <seconds>" on the first tick, counting
                // down once per second.
                textView?.text = getString(R.string.request_code) + " " + millisUntilFinished / 1000 + " " + getString(R.string.seconds)
            }

            // Brings the resend link back after 60 s. Safe-call lookups make this a no-op if the
            // view no longer exists.
            override fun onFinish() {
                view?.findViewById<TextView>(ViewIds.mResendAgain_tv)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(ViewIds.mDidntGetCodeTimer_tv)?.visibility = View.GONE
            }
        }.start()

    }

    /**
     * Sends the field text as typed. onConfirmClicked and the watcher call this only when the text
     * is exactly 4 characters long.
     */
    private fun submitActivationCode() {
        showLoading()

        if (authResponse.quickAccess != null) {
            // Argument order here is code, then reference, then session id; resend takes the
            // session id before the reference.
            viewModel.verify(
                msisdn ?: "",
                requireView().findViewById<TextView>(ViewIds.mActivationCode_et).text.toString(),
                authResponse.quickAccess?.reference ?: "",
                authResponse.quickAccess?.sessionId ?: "",
            )
        } else {
            viewModel.verify(
                msisdn ?: "",
                requireView().findViewById<TextView>(ViewIds.mActivationCode_et).text.toString(),
                sessionProvider().getLastReference() ?: "",
                sessionProvider().getLastSessionId() ?: ""
            )
        }

    }

    /**
     * Configures the screen once per view. Number-verification and buy-addon start with confirm
     * enabled; plain login leaves the button to the watcher. The ID flow gets a 20-character limit
     * and no countdown, while the code flow gets a 4-character limit and an immediate countdown.
     */
    private fun setupViewForMode() {
        if (isNumberVerification || isBuyAddon) {
            requireView().findViewById<Button>(ViewIds.mConfirm_btn).isEnabled = true
        }
        if (isNationalIdFlow) {
            requireView().findViewById<TextView>(ViewIds.mHint_tv).text = getText(R.string.enter_the_national_id_iqama_number)
            requireView().findViewById<EditText>(ViewIds.mActivationCode_et).hint = null
            // Assigning filters replaces every filter the layout set on the field with this single
            // length limit.
            requireView().findViewById<TextView>(ViewIds.mActivationCode_et).filters = mutableListOf<InputFilter>(InputFilter.LengthFilter(20)).toTypedArray()
            requireView().findViewById<TextView>(ViewIds.mDidnotGetCode_tv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.mDidntGetCodeTimer_tv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.mCodeTitle_tv).setText(R.string.national_id)


        } else {
            // Worked example of the span range: an 11-character prefix plus a 10-digit number
            // styles indices 11 to 21, which is exactly the number. Nothing is set if the context
            // or msisdn is null.
            val enterCode = getString(R.string.enter_verification_hint) + " "
            context?.let { context ->
                msisdn?.run {
                    // the number itself is shown slightly larger and in dark gray
                    val numberHint = SpannableString(enterCode + this)
                    numberHint.setSpan(RelativeSizeSpan(1.1f), enterCode.length, (enterCode + this).length, 0)
                    numberHint.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorDarkGray)),
                        enterCode.length,
                        (enterCode + this).length,
                        0
                    )
                    requireView().findViewById<TextView>(ViewIds.mHint_tv)?.text = numberHint
                }
            }
            requireView().findViewById<TextView>(ViewIds.mActivationCode_et).filters = mutableListOf<InputFilter>(InputFilter.LengthFilter(4)).toTypedArray()
            startResendTimer()
        }
    }

    /**
     * ID-number input is sent with no length check. Code input must be exactly 4 characters;
     * because LengthFilter(4) blocks longer text, only shorter input reaches the error branch.
     */
    private fun onConfirmClicked() {
        if (isNationalIdFlow) {
            submitNationalId()
        } else {
            if (requireView().findViewById<TextView>(ViewIds.mActivationCode_et).text.toString().length == 4) {
                submitActivationCode()
            } else {
                requireView().findViewById<TextView>(ViewIds.mInvalid_tv).visibility = View.VISIBLE

            }

        }
    }

    /**
     * Picks the English title and body when the session language is Language.EN and the Arabic
     * ones for any other language. The chosen values are stored in fields for the NotificationData
     * below.
     */
    private fun openNotificationTarget(notificationBundle: Bundle) {
        offerId = notificationBundle.getString("OfferId")
        notificationBundle.getString("screen")
        if (sessionProvider().getLanguage() == Language.EN) {
            notificationTitle = notificationBundle.getString("NotificationEnglishTitle")
            notificationBody = notificationBundle.getString("NotificationEnglishBody")
        } else {
            notificationTitle = notificationBundle.getString("NotificationArabicTitle")
            notificationBody = notificationBundle.getString("NotificationArabicBody")
        }
        // Navigation and finishing happen only when OfferId is non-empty. A bundle that got here
        // through "screen" or "NotificationId" alone leaves the flow's own navigation to go on.
        if (!offerId.isNullOrEmpty()) {
            // PackageID and TreatmentCode become "" when absent or empty; the fourth field is
            // always "".
            val notificationData = NotificationData(
                notificationBundle.getString("NotificationId"),
                notificationTitle ?: "",
                notificationBody ?: "",
                "",
                if (notificationBundle.getString("PackageID").isNullOrEmpty()) "" else notificationBundle.getString("PackageID") ?: "",
                if (notificationBundle.getString("TreatmentCode").isNullOrEmpty()) "" else notificationBundle.getString("TreatmentCode") ?: "",
            )
            activity?.let {
                router.openNotification(it, notificationData, notificationBundle.getString("MSISDN"), true)
            }
            // Finishes the host activity right after starting the notification screen, so the
            // login screen does not stay behind it.
            activity?.finish()
        }
    }

    /**
     * Sends the number and the typed ID to loginWithIqama, but only when msisdn is non-null. The
     * result comes back through loginResult like a code verification.
     */
    private fun submitNationalId() {
        showLoading()
        if (msisdn != null) {
            viewModel.loginWithIqama(msisdn!!, view?.findViewById<TextView>(ViewIds.mActivationCode_et)?.text.toString())
        }
    }

    /**
     * Receives the first observed view-model stream. It saves the response and navigates like
     * loginQuickAccessVerificationCodeSuccess, but skips the notification-extras check.
     */
    private fun loginQuickAccessDataLineSuccess(authResponse: AuthResponse?) {
        hideLoading()
        if (authResponse != null) {
            sessionProvider().saveAuthResponse(authResponse, true)
        }
        if (isNumberVerification) {
            Log.i("VerificationFragment", "loginQuickAccessDataLineSuccess")
            val returnIntent = Intent()
            returnIntent.putExtra("result", "Success")
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        } else if (isBuyAddon) {
            val returnIntent = Intent()
            if (activity is FriendNumberActivity) {
                val activity = activity as FriendNumberActivity
                returnIntent.putExtra("RETRIEVED_USER", activity.retrievedUser())
                returnIntent.putExtra("LOW_BALANCE", isLowBalance)
            }
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        } else {
            context?.let {
                if (LocationPermissionHelper.isGranted(it)) {
                    router.navigateToHome(requireActivity(), false)
                } else {
                    LocationPermissionHelper.request(it)
                    router.openLocationPermission(it)
                }
            }
        }
    }

    /**
     * Both factories write the same number and flag keys. newInstanceWithAuth adds the parcelable
     * AuthResponse, while newInstanceWithOtp adds "OTP_TOKEN" instead.
     */
    companion object FACTORY {
        private val MSISDN_KEY = "msisdn"

        /**
         * The factories and onViewCreated both use this key, which keeps the stored number and the
         * read number matched.
         */
        fun getMsisdnKey(): String {
            return MSISDN_KEY
        }

        fun newInstanceWithAuth(
            msisdn: String,
            isNumberVerification: Boolean,
            isBuyAddon: Boolean,
            isLowBalance: Boolean,
            authResponse: AuthResponse
        ): VerificationFragment {
            val bundle = Bundle()
            bundle.putString(getMsisdnKey(), msisdn)
            bundle.putBoolean("IS_NUMBER_VERIFICATION_PROCESS", isNumberVerification)
            // This key must stay character-for-character identical to the one read in
            // onViewCreated, or isBuyAddon silently reads false.
            bundle.putBoolean("IS_BUY_ADDON_PROCCESS", isBuyAddon)
            bundle.putBoolean("IS_LOW_BALANCE", isLowBalance)
            bundle.putParcelable("AUTH_RESPONSE", authResponse)
            val fragment = VerificationFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstanceWithOtp(
            msisdn: String,
            isNumberVerification: Boolean,
            isBuyAddon: Boolean,
            isLowBalance: Boolean,
            otpToken: String
        ): VerificationFragment {
            val bundle = Bundle()
            bundle.putString(getMsisdnKey(), msisdn)
            bundle.putBoolean("IS_NUMBER_VERIFICATION_PROCESS", isNumberVerification)
            bundle.putBoolean("IS_BUY_ADDON_PROCCESS", isBuyAddon)
            bundle.putBoolean("IS_LOW_BALANCE", isLowBalance)
            bundle.putString("OTP_TOKEN", otpToken)
            val fragment = VerificationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
