/*
 * Collects a four-digit verification code for linking lines, either typed into four boxes or
 * filled from an SMS callback that the holding fragment forwards, and then drives the sync flow
 * through the use case and the view model. Each box's text watcher rebuilds the code after every
 * change and calls verifyOtp once all four boxes hold text. The observers close the loop: a
 * sync-lines result starts a subscriptions fetch, the subscription list goes to the listener and
 * dismisses the dialog, and any failure from either source hides loading and is passed on. The
 * clear button empties the boxes and asks the use case for a new code.
 */
package com.norrifen.activity.features.account.view

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.account.data.remote.response.SyncLinesResponse
import com.norrifen.activity.features.account.data.remote.response.ValidateUserResponse
import com.norrifen.activity.core.view.SimpleTextWatcher
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.utils.Analytics
import com.norrifen.activity.core.utils.AnalyticsCategory
import com.norrifen.activity.core.utils.AnalyticsEvent
import com.norrifen.activity.core.utils.FirebaseHelper
import com.norrifen.activity.core.utils.SmsRetrieverHelper
import com.norrifen.activity.modules.accountsync.presentation.AccountSyncUseCase
import com.norrifen.activity.modules.synclines.presentation.SyncLinesViewModel
import com.norrifen.activity.modules.subscriptions.model.Subscription
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Dialog that collects a four-digit code in four one-character boxes to sync lines. Results go to
 * otpListener, and loading is shown and hidden on syncLinesFragment, the fragment whose child
 * fragments hold the dialog. The values are kept in the arguments, so the system can recreate it.
 */
class AccountSyncOTPDialog() : DialogFragment(), View.OnKeyListener {

    /**
     * Callers use this constructor; the system uses the empty one when it recreates the dialog,
     * and the getters below then read the same four values back from the arguments bundle.
     */
    constructor(
        idNumber: String,
        lineNumber: String,
        idType: String,
        contactMsisdn: String
    ) : this() {
        arguments = bundleOf("idNumber" to idNumber, "lineNumber" to lineNumber, "idType" to idType, "contactMsisdn" to contactMsisdn)
    }

    /**
     * The cast throws ClassCastException unless the dialog was shown from a SyncLinesFragment's
     * child fragment manager, and every loading, callback and contact-number call goes through it.
     */
    private val syncLinesFragment get() = parentFragment as SyncLinesFragment
    /**
     * requireArguments throws if no bundle was set, and the !! throws if a key is missing, so
     * creating the dialog through the empty constructor alone fails on first use.
     */
    private val idNumber get() = requireArguments().getString("idNumber")!!
    private val lineNumber get() = requireArguments().getString("lineNumber")!!
    private val idType get() = requireArguments().getString("idType")!!
    private val contactMsisdn get() = requireArguments().getString("contactMsisdn")!!

    private val accountSyncUseCase: AccountSyncUseCase by inject()
    /**
     * Koin's viewModel() ties this view model to the dialog itself, so its subscriptions and
     * failures are not shared with the parent fragment's instances.
     */
    private val syncLinesViewModel: SyncLinesViewModel by viewModel()
    private val sessionInfo: SessionProvider by inject()

    /**
     * Stays null until setOtpListener is called, or the dialog is recreated. Results arriving
     * before then are dropped.
     */
    private var otpListener: AccountSyncOtpListener? = null
    /**
     * Replaced by each sync-lines response and may become null if that response is null.
     */
    private var userLines: ArrayList<SyncLinesResponse.Line>? = arrayListOf()


    /**
     * Call this before showing the dialog, because the listener is not saved with the arguments.
     */
    fun setOtpListener(otpListener: AccountSyncOtpListener) {
        this.otpListener = otpListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomOptionsDialogTheme)
        // Recreated by the system, the dialog reports to the fragment that holds it again.
        if (savedInstanceState != null) otpListener = syncLinesFragment

        // On HMS devices no SMS callback is registered, so the code can only be typed. Otherwise
        // the callback is set on the parent fragment here and removed in onDestroy.
        if (SmsRetrieverHelper.isHms(requireContext())) {
            Log.i("EnterCodeFragment", "disable sms read on HMS")
        } else {
            syncLinesFragment.setOtpCallback(object : BaseFragment.OtpListener {
                override fun onOtpReceived(otp: String) {
                    // An empty code is ignored and the boxes keep whatever was typed.
                    if (otp.isNotEmpty()) {
                        // Indexes 0 to 3 are read, so a received code must have at least four
                        // characters. Only the first four fill the boxes; the fourth box's watcher
                        // then verifies them.
                        val digits = otp.toCharArray()

                        requireView().findViewById<EditText>(ViewIds.firstDigit).setText(digits[0].toString())
                        requireView().findViewById<EditText>(ViewIds.secondDigit).setText(digits[1].toString())
                        requireView().findViewById<EditText>(ViewIds.thirdDigit).setText(digits[2].toString())
                        requireView().findViewById<EditText>(ViewIds.fourthDigit).setText(digits[3].toString())
                    }
                }

                // A failed SMS read changes nothing, which leaves the boxes for manual entry.
                override fun onOtpFailed() {

                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_account_otp_dialog, container, false)
    }

    /**
     * Returns the four trimmed boxes joined only when none is empty; otherwise it returns an empty
     * string, which every caller treats as not ready. For example, boxes "1", "2", "", "4" give ""
     * and no request, while "1", "2", "3", "4" give "1234".
     */
    private fun buildOtp(): String {
        val firstDigit = requireView().findViewById<EditText>(ViewIds.firstDigit).text.toString().trim()
        val secondDigit = requireView().findViewById<EditText>(ViewIds.secondDigit).text.toString().trim()
        val thirdDigit = requireView().findViewById<EditText>(ViewIds.thirdDigit).text.toString().trim()
        val fourthDigit = requireView().findViewById<EditText>(ViewIds.fourthDigit).text.toString().trim()
        return if (firstDigit.isNotEmpty() && secondDigit.isNotEmpty() && thirdDigit.isNotEmpty() && fourthDigit.isNotEmpty()) {
            "$firstDigit$secondDigit$thirdDigit$fourthDigit"
        } else {
            ""
        }
    }

    // Moves back to the previous digit when the focused one is already empty
    override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {

        // Only key-down events are handled; a null event or any other action falls through to
        // false, so the EditText processes the key itself.
        if (event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Delete in an empty box clears the previous box and moves focus there,
                    // returning true so the key is consumed. In a box that still holds text it
                    // falls through to false, so the normal deletion removes that character. The
                    // first box has no branch and always gets default handling.
                    KeyEvent.KEYCODE_DEL -> {
                        when (view) {
                            // when(view) compares the event's view with each box looked up from
                            // the layout, so only the four digit boxes match.
                            requireView().findViewById<EditText>(ViewIds.fourthDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.fourthDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.thirdDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.thirdDigit).requestFocus()
                                    return true
                                }
                            }

                            requireView().findViewById<EditText>(ViewIds.thirdDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.thirdDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.secondDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.secondDigit).requestFocus()
                                    return true
                                }
                            }

                            requireView().findViewById<EditText>(ViewIds.secondDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.secondDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.firstDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.firstDigit).requestFocus()
                                    return true
                                }
                            }
                        }
                    }

                    // Moves back the same way as delete, but this branch returns true even when no
                    // box was moved, so the clear key is consumed in every box.
                    KeyEvent.KEYCODE_CLEAR -> {
                        when (view) {
                            requireView().findViewById<EditText>(ViewIds.fourthDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.fourthDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.thirdDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.thirdDigit).requestFocus()
                                    return true
                                }
                            }

                            requireView().findViewById<EditText>(ViewIds.thirdDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.thirdDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.secondDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.secondDigit).requestFocus()
                                    return true
                                }
                            }

                            requireView().findViewById<EditText>(ViewIds.secondDigit) -> {
                                if (requireView().findViewById<EditText>(ViewIds.secondDigit).text.isEmpty()) {
                                    requireView().findViewById<EditText>(ViewIds.firstDigit).text = null
                                    requireView().findViewById<EditText>(ViewIds.firstDigit).requestFocus()
                                    return true
                                }
                            }
                        }
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Reapplied on each resume because the window exists only once the dialog is shown, and the
     * theme's default size would otherwise apply.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(ViewIds.headerText).text = getString(R.string.sync_lines_header)

        requireView().findViewById<AppCompatTextView>(ViewIds.closeButton).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(ViewIds.firstDigit).requestFocus()
        FirebaseHelper.trackScreen(requireActivity())

        // Registered before the text watchers below, so results of any request started from this
        // view have handlers in place.
        initObservers()

        // Shows only the last four characters of lineNumber, so "0712345678" gives "5678"; a
        // lineNumber shorter than four characters makes substring throw.
        val contactMasked = lineNumber.substring(lineNumber.length - 4)
        val label = String.format(getString(R.string.phone_verfication_otp_label), contactMasked)
        requireView().findViewById<AppCompatTextView>(ViewIds.phoneLabel).text = label

        // Loaded once and set as the background of each box as it receives a character and of all
        // boxes on clear.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.shape_edittext_focus)

        // Each setting of null below fires that box's watcher, but buildOtp then returns "" so no
        // verification is sent. The new code is requested with the parent's contact number, not
        // the contactMsisdn argument.
        requireView().findViewById<AppCompatTextView>(ViewIds.clearButton).setOnClickListener {
            requireView().findViewById<EditText>(ViewIds.firstDigit).text = null
            requireView().findViewById<EditText>(ViewIds.secondDigit).text = null
            requireView().findViewById<EditText>(ViewIds.thirdDigit).text = null
            requireView().findViewById<EditText>(ViewIds.fourthDigit).text = null

            requireView().findViewById<EditText>(ViewIds.firstDigit).background = drawable
            requireView().findViewById<EditText>(ViewIds.secondDigit).background = drawable
            requireView().findViewById<EditText>(ViewIds.thirdDigit).background = drawable
            requireView().findViewById<EditText>(ViewIds.fourthDigit).background = drawable

            requireView().findViewById<EditText>(ViewIds.firstDigit).requestFocus()

            syncLinesFragment.showLoading()
            // A missing user id is sent as an empty string rather than stopping the request.
            val customerId = sessionInfo.userId ?: ""
            accountSyncUseCase.requestOtp(
                idNumber,
                lineNumber,
                customerId,
                syncLinesFragment.getContactNumber()
            )
        }

        // Every change, deletions included, rebuilds the code, so editing any box while all four
        // are full sends another verification. When the SMS callback fills the boxes in order, the
        // first three watchers see an incomplete code and only the fourth fill sends one request.
        requireView().findViewById<EditText>(ViewIds.firstDigit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                if (text.length == 1) {
                    requireView().findViewById<EditText>(ViewIds.firstDigit).background = drawable
                    requireView().findViewById<EditText>(ViewIds.secondDigit).requestFocus()
                }

                val otp = buildOtp().trim()

                if (otp.isNotEmpty()) {
                    verifyOtp(otp)
                }
            }
        })

        requireView().findViewById<EditText>(ViewIds.secondDigit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                if (text.length == 1) {
                    requireView().findViewById<EditText>(ViewIds.secondDigit).background = drawable
                    requireView().findViewById<EditText>(ViewIds.thirdDigit).requestFocus()
                }

                val otp = buildOtp().trim()

                if (otp.isNotEmpty()) {
                    verifyOtp(otp)
                }
            }

        })

        requireView().findViewById<EditText>(ViewIds.thirdDigit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                if (text.length == 1) {
                    requireView().findViewById<EditText>(ViewIds.thirdDigit).background = drawable
                    requireView().findViewById<EditText>(ViewIds.fourthDigit).requestFocus()
                }

                val otp = buildOtp().trim()

                if (otp.isNotEmpty()) {
                    verifyOtp(otp)
                }
            }

        })

        // The last box moves focus nowhere; once all four boxes have text it simply triggers
        // verification like the others.
        requireView().findViewById<EditText>(ViewIds.fourthDigit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                if (text.length == 1) {
                    requireView().findViewById<EditText>(ViewIds.fourthDigit).background = drawable
                }

                val otp = buildOtp().trim()

                if (otp.isNotEmpty()) {
                    verifyOtp(otp)
                }
            }
        })

        // The first box gets the listener too, but onKey has no branch that moves focus from it.
        requireView().findViewById<EditText>(ViewIds.firstDigit).setOnKeyListener(this)
        requireView().findViewById<EditText>(ViewIds.fourthDigit).setOnKeyListener(this)
        requireView().findViewById<EditText>(ViewIds.thirdDigit).setOnKeyListener(this)
        requireView().findViewById<EditText>(ViewIds.secondDigit).setOnKeyListener(this)

        // Logged each time the view is created, so a recreated dialog logs the event again.
        Analytics.logEvent(AnalyticsCategory.ACCOUNT_MANAGEMENT, AnalyticsEvent.AccMgtOTP)
    }

    /**
     * Failures from the use case and from the view model share one handler, so both hide loading
     * and reach the listener the same way.
     */
    private fun initObservers() {
        observe(accountSyncUseCase.syncLinesResult, ::handleSyncLineResponse)
        observe(accountSyncUseCase.validateResult, ::handleResponse)
        failure(accountSyncUseCase.failures, ::handleFailure)
        observe(syncLinesViewModel.subscriptions, ::handleSubscriptionList)
        failure(syncLinesViewModel.failures, ::handleFailure)
    }

    /**
     * Shows loading that only a later result or failure handler hides; a missing user id or access
     * token is sent as an empty string.
     */
    private fun verifyOtp(otp: String) {
        syncLinesFragment.showLoading()
        val customerId = sessionInfo.userId ?: ""
        val accessToken = sessionInfo.accessToken ?: ""

        accountSyncUseCase.validateOtp(
            idNumber,
            lineNumber,
            customerId,
            accessToken,
            idType,
            contactMsisdn,
            otp
        )
    }

    /**
     * The failure, which may be null, is passed to the listener unchanged, and the dialog stays
     * open so the user can retry or clear.
     */
    private fun handleFailure(failure: Failure?) {
        syncLinesFragment.hideLoading()

        otpListener?.onFailure(failure)
    }

    /**
     * A validation result only hides loading; the dialog neither reads its content nor moves on
     * from it.
     */
    private fun handleResponse(validateResponse: ValidateUserResponse) {
        syncLinesFragment.hideLoading()
    }

    /**
     * The dialog is dismissed even when no listener is set, in which case the list is not
     * delivered anywhere.
     */
    private fun handleSubscriptionList(subscriptionList: List<Subscription>) {
        syncLinesFragment.hideLoading()

        otpListener?.onSubscriptionList(subscriptionList)
        dismiss()
    }

    /**
     * Stores the returned lines, then fetches subscriptions only when an access token exists.
     * Without a token, loading is already hidden and the flow stops here with the dialog still
     * open.
     */
    private fun handleSyncLineResponse(syncLinesResponse: SyncLinesResponse?) {
        syncLinesFragment.hideLoading()

        userLines = syncLinesResponse?.userLines

        sessionInfo.accessToken?.let {
            syncLinesViewModel.fetchLines(it)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // A code arriving after the dialog is gone has no boxes to fill.
        syncLinesFragment.removeOtpListener()
        super.onDestroy()
    }
}
