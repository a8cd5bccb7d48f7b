/*
 * Inflates the layout from getLayoutId and runs coroutines on the main thread under a supervisor
 * job whose children are cancelled in onDestroy. It also gives shortcuts to the injected session,
 * navigator and settings. processFailure turns failures into dialogs; for server errors it first
 * looks up the localized message in a coroutine. setOtpListener registers an SMS receiver that
 * pulls out four-digit codes, and removeOtpListener or onDestroy unregisters it.
 */
package com.norrifen.activity.core.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.settings.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import kotlin.coroutines.CoroutineContext

/** Inflates the layout from getLayoutId(); a scope for the fragment's coroutines. */
abstract class BaseFragment : Fragment(), CoroutineScope {

    /**
     * With a SupervisorJob, a failing child coroutine cancels neither its siblings nor the scope.
     */
    private val job = SupervisorJob()
    /**
     * Combines the Main dispatcher with the job, so launch runs on the UI thread and stops when
     * the job's children are cancelled.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job
    private var smsReceiver: BroadcastReceiver? = null

    abstract fun getLayoutId(): Int

    /** The title a host shows for this screen. */
    open fun getTitle(): String = ""

    /** A hook for fragments that post an EventBus event on request. */
    open fun onEventBusRequest() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onDestroy() {
        // Cancels pending children, such as a server-error message lookup, while the job itself
        // stays active.
        job.cancelChildren()
        // Unregisters any receiver still registered, so the context no longer holds it.
        smsReceiver?.let { requireContext().unregisterReceiver(it) }
        super.onDestroy()
    }

    fun sessionProvider(): SessionProvider = get()

    fun navigator(): Navigator = get()

    fun getAppSettings(): AppSettings = get()

    /**
     * Empty when no user id is stored, because userAccount is then null.
     */
    fun getUserName(): String = sessionProvider().userAccount?.name ?: ""

    /**
     * The language is EN when none is stored, so with no choice made this is false and isEnglish
     * is true.
     */
    fun isArabic(): Boolean = sessionProvider().getLanguage() == Language.AR
    fun isEnglish() = sessionProvider().getLanguage() == Language.EN

    /**
     * Platform animations: slides for entering and leaving, fades for going back.
     */
    fun enterAnimation() = android.R.anim.slide_in_left
    fun exitAnimation() = android.R.anim.slide_out_right
    fun popEnterAnimation() = android.R.anim.fade_in
    fun popExitAnimation() = android.R.anim.fade_out

    /**
     * Looks up the host activity's progress view. Nothing happens when the fragment is detached or
     * the layout has no such view.
     */
    fun showLoading() { activity?.findViewById<View>(R.id.progress)?.show() }

    fun hideLoading() { activity?.findViewById<View>(R.id.progress)?.hide() }

    fun showError(@StringRes message: Int) = showErrorMessage(getString(message))

    fun showErrorMessage(message: String) {
        // Shows no dialog when the fragment is detached (context is null). The OK button only
        // dismisses it.
        context?.let { AlertDialog.Builder(it).setMessage(message).setPositiveButton(R.string.ok, null).show() }
    }

    fun showAlert(title: String, message: String) {
        context?.let { AlertDialog.Builder(it).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show() }
    }

    /** Shows a failure: the backend's message for its error code, or the general texts. */
    fun processFailure(failure: Failure?) {
        // The loading view is hidden first, even for failures that then show nothing.
        hideLoading()
        // Null and any other Failure kind fall through to the empty else.
        when (failure) {
            is Failure.NetworkConnection -> showError(R.string.failure_cc)
            is Failure.AlertFailure -> showError(R.string.failure_cc_alert)
            is Failure.ServerError -> launch { showErrorMessage(getErrorMessage(failure.errorCode)) }
            else -> {}
        }
    }

    /** The backend's message for an error code, in the user's language. */
    suspend fun getErrorMessage(errorCode: String): String =
        get<LanguageManager>().getErrorMessage(errorCode, sessionProvider().getLanguage()).await()

    /** Switches between Arabic and English and shows the screen again. */
    fun changeLanguage() {
        // EN becomes AR and AR becomes EN. recreate rebuilds the activity so its views read the
        // new language.
        sessionProvider().setLanguage(if (sessionProvider().getLanguage() == Language.EN) Language.AR else Language.EN)
        activity?.recreate()
    }

    fun setMsisdn(msisdn: String?) = sessionProvider().setMsisdn(msisdn)

    /** How the backend sends codes to this app's users. */
    fun getChannel(): String = "SMS"

    /**
     * Throws if called while the fragment is not attached to a context.
     */
    fun getTenantId(): String = requireContext().packageName

    /** Hands the 4-digit code of an incoming SMS to the listener. */
    fun setOtpListener(listener: OtpListener) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Joins the bodies of all parts of a multi-part message, so a code split across
                // parts is still found.
                val text = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.joinToString("") { it.messageBody ?: "" } ?: ""
                // Takes the first standalone run of exactly four digits. For example, "Code 1234."
                // gives 1234, while "12345" matches nothing and calls onOtpFailed.
                Regex("\\b\\d{4}\\b").find(text)?.let { listener.onOtpReceived(it.value) } ?: listener.onOtpFailed()
            }
        }
        val filter = IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        // From API 33, registerReceiver needs an export flag. Exported lets the system's SMS
        // broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) requireContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else requireContext().registerReceiver(receiver, filter)
        // Kept so that removeOtpListener and onDestroy can unregister it.
        smsReceiver = receiver
    }

    /** Stops handing incoming SMS codes to the listener. */
    fun removeOtpListener() {
        smsReceiver?.let { requireContext().unregisterReceiver(it) }
        // Cleared so that onDestroy does not unregister the same receiver again.
        smsReceiver = null
    }

    interface OtpListener {
        fun onOtpReceived(otp: String)
        fun onOtpFailed()
    }
}
