/*
 * Lets the user choose SMS or email delivery for password-reset or username instructions, sends
 * the request through ForgotPasswordViewModel, and moves to the confirmation screen on success.
 * The fragment arguments supply the forgot type, mobile number and username or Iqama value. The
 * radio group updates resetType, and the send button turns it into a string and calls the matching
 * view-model method. The observers registered in initViewModel receive the outcome. onClick shows
 * a loading indicator and every handler hides it, then either navigates or shows an error.
 */
package com.norrifen.activity.features.login.view

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.features.forgot.viewmodel.ForgotPasswordViewModel
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ResetType
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewResetPasswordFragment : BaseFragment(), View.OnClickListener {

    private val languageManager by inject<LanguageManager>()
    private val navigator by inject<Navigator>()
    private val viewModel by viewModel<ForgotPasswordViewModel>()

    private var forgotType: ForgotType = ForgotType.PASSWORD
    /**
     * resetType changes only through the radio group listener, so SMS is what gets sent until the
     * user picks the email option.
     */
    private var resetType: ResetType = ResetType.SMS
    /**
     * A missing argument becomes an empty string, which is passed to the view model as it is.
     */
    private var mobileNumber: String = ""
    private var userNameOrIqama: String = ""
    companion object Factory {
        fun newInstance(bundle: Bundle?): NewResetPasswordFragment {
            val fragment = NewResetPasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_reset_password

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are registered before the arguments are read. This is fine because the
        // handlers read forgotType and resetType only when a response arrives, after a send click.
        initViewModel()
        forgotType = arguments?.getSerializable("FORGOT_SCREEN_TYPE") as ForgotType
        mobileNumber = arguments?.getString("MOBILE_NO") ?: ""
        userNameOrIqama = arguments?.getString("USER_NAME_OR_IQAMA") ?: ""
        showUsernameUi()
        requireView().findViewById<AppCompatTextView>(R.id.txtBack).setOnClickListener(this)
        requireView().findViewById<CustomBottomButton>(R.id.btnSend).setOnClickListener(this)
        // A checked id other than the two handled ones leaves resetType unchanged.
        requireView().findViewById<RadioGroup>(R.id.rgSendType).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbSendToMobile -> {
                    resetType = ResetType.SMS
                }
                R.id.rbSendEmail -> {
                    resetType = ResetType.EMAIL
                }
            }
        }

    }

    /**
     * For PASSWORD the layout's own message and button label stay in place. For USERNAME both are
     * replaced with username-specific text.
     */
    private fun showUsernameUi() {
        when (forgotType) {
            ForgotType.PASSWORD -> {}
            ForgotType.USERNAME -> {
                requireView().findViewById<TextView>(R.id.txtMessage).text =
                    getString(R.string.where_should_we_send_the_user_name_instructions)
                requireView().findViewById<CustomBottomButton>(R.id.btnSend).text =
                    getString(R.string.send_instructions)
            }
        }
    }

    private fun initViewModel() {
        observe(viewModel.forgotPasswordResponse, ::handleForgetPasswordSuccess)
        observe(viewModel.forgotUserNameResponse, ::handleForgetUserNameSuccess)
        observe(viewModel.failure, ::handleFailure)
    }

    /**
     * hideLoading runs first so the indicator shown in onClick is cleared for every failure.
     * Failure types that are not listed are dismissed silently.
     */
    private fun handleFailure(failure: Failure?) {
        hideLoading()
        when (failure) {
            is Failure.NetworkConnection -> {
                showError(R.string.failure_cc)
            }
            is Failure.AlertFailure -> {
                showError(R.string.failure_cc_alert)
            }
            is Failure.ServerError -> {
                // Look up the message text for the error code before showing it
                launch {
                    // The message is looked up by error code in English whatever the app language,
                    // and it is awaited inside the launched coroutine before being shown.
                    val errorStr = languageManager.getErrorMessage(failure.errorCode, Language.EN).await()
                    showErrorMessage(errorStr)
                }
            }
            else -> {}
        }
    }

    /**
     * The response body is ignored. The current forgotType and resetType are passed on so the
     * confirmation screen shows matching text, and the activity is then finished.
     */
    private fun handleForgetPasswordSuccess(baseResponse: BaseResponse?) {
        hideLoading()
        activity?.let {
            navigator.openResetPasswordConfirm(it,forgotType,resetType)
            it.finish()
        }
    }

    /**
     * This does the same as handleForgetPasswordSuccess, but for the username request.
     */
    private fun handleForgetUserNameSuccess(baseResponse: BaseResponse?) {
        hideLoading()
        activity?.let {
            navigator.openResetPasswordConfirm(it,forgotType,resetType)
            it.finish()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtBack -> {
                activity?.finish()
            }
            R.id.btnSend -> {
                // The enum is mapped to the literal string the view model receives, so SMS becomes
                // "SMS" and EMAIL becomes "EMAIL".
                val sendType = when (resetType) {
                    ResetType.SMS -> "SMS"
                    ResetType.EMAIL -> "EMAIL"
                }
                showLoading()
                 // USERNAME requests go to forgotUserName and all other types go to
                 // forgotPassword, with the same arguments in the same order.
                 if(forgotType == ForgotType.USERNAME){
                    viewModel.forgotUserName(mobileNumber, userNameOrIqama, sendType)
                 }else{
                    viewModel.forgotPassword(mobileNumber, userNameOrIqama, sendType)
                 }
            }

        }
    }
}
