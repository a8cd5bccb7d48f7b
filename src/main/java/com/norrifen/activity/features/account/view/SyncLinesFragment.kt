/*
 * Lets the user join a line by ID number. Tapping send shows loading and asks the use case for an
 * SMS code. When otpRequested fires, loading ends and AccountSyncOTPDialog opens with the same
 * inputs and reports back through AccountSyncOtpListener. Failures from the use case and from the
 * dialog both end in processFailure.
 */
package com.norrifen.activity.features.account.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.modules.accountsync.presentation.AccountSyncUseCase
import com.norrifen.activity.modules.subscriptions.model.Subscription
import org.koin.android.ext.android.inject

/** Asks for the SMS code for an ID number and line, then takes the code in AccountSyncOTPDialog. */
class SyncLinesFragment : BaseFragment(), AccountSyncOtpListener {

    private val accountSyncUseCase: AccountSyncUseCase by inject()
    private val sessionProvider: SessionProvider by inject()

    override fun getLayoutId() = R.layout.fragment_sync_lines

    /** The 4-digit code of an incoming SMS goes to the listener. */
    fun setOtpCallback(listener: OtpListener) = setOtpListener(listener)

    /**
     * Read fresh on each call; requireView throws if the view is gone.
     */
    fun getContactNumber() = requireView().findViewById<EditText>(R.id.lineNumberInput).text.toString().trim()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe(accountSyncUseCase.otpRequested) { openCodeDialog() }
        failure(accountSyncUseCase.failures, ::onFailure)
        view.findViewById<View>(R.id.sendCodeButton).setOnClickListener {
            showLoading()
            // A missing userId is sent as an empty string.
            accountSyncUseCase.requestOtp(idNumber(), getContactNumber(), sessionProvider.userId ?: "", getContactNumber())
        }
    }

    private fun idNumber() = requireView().findViewById<EditText>(R.id.idNumberInput).text.toString().trim()

    private fun openCodeDialog() {
        hideLoading()
        // Reads the inputs again when the dialog opens, so edits made after tapping send change
        // what the dialog gets.
        AccountSyncOTPDialog(idNumber(), getContactNumber(), "NATIONAL_ID", getContactNumber())
            .apply { setOtpListener(this@SyncLinesFragment) }
            .show(childFragmentManager, "AccountSyncOTPDialog")
    }

    override fun onFailure(failure: Failure?) {
        processFailure(failure)
    }

    override fun onSubscriptionList(subscriptionList: List<Subscription>) {
        // Numbers are joined with a comma and a space, for example 0501234567, 0551112222.
        requireView().findViewById<TextView>(R.id.syncedLines).text =
            getString(R.string.sync_lines_done, subscriptionList.joinToString { it.msisdn })
    }
}
