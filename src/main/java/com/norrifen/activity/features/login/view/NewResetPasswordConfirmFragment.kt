/*
 * Shows the confirmation screen after a reset or username request has been sent. onViewCreated
 * reads the forgot type and reset type from the fragment arguments, and showResetMessage then
 * picks the headline and body text from the four combinations of the two. The back-to-home button
 * opens the home screen and closes the hosting activity. The arguments must be read before
 * showResetMessage runs; otherwise the text follows the field defaults.
 */
package com.norrifen.activity.features.login.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ResetType
import org.koin.android.ext.android.inject

class NewResetPasswordConfirmFragment : BaseFragment(), View.OnClickListener {

    private val navigator by inject<Navigator>()

    /**
     * These defaults, PASSWORD and SMS, are overwritten in onViewCreated from the arguments under
     * the keys FORGOT_SCREEN_TYPE and RESET_TYPE.
     */
    private var forgotType: ForgotType = ForgotType.PASSWORD
    private var resetType: ResetType = ResetType.SMS

    companion object Factory {
        /**
         * The bundle is attached unchanged as the arguments, so the caller must put the
         * serializable ForgotType and ResetType under the keys that onViewCreated reads.
         */
        fun newInstance(bundle: Bundle?): NewResetPasswordConfirmFragment {
            val fragment = NewResetPasswordConfirmFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_reset_password_confirm

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These assignments come before showResetMessage so that the chosen text reflects the
        // types that were passed in rather than the defaults.
        forgotType = arguments?.getSerializable("FORGOT_SCREEN_TYPE") as ForgotType
        resetType = arguments?.getSerializable("RESET_TYPE") as ResetType
        showResetMessage()
        requireView().findViewById<CustomBottomButton>(R.id.btnBackToHome).setOnClickListener(this)
    }


    /**
     * The headline depends only on resetType, and the body text depends on both types. For
     * example, EMAIL with USERNAME gives the mail headline and the email-for-username body.
     */
    private fun showResetMessage() {
        when (resetType) {
            ResetType.SMS -> {
                requireView().findViewById<TextView>(R.id.txtMessage).text =
                    getString(R.string.you_ve_got_message)
                when (forgotType) {
                    ForgotType.PASSWORD -> {
                        requireView().findViewById<TextView>(R.id.txtResetMessage).text =
                            getString(R.string.we_sent_you_an_sms_to_reset_your_password)
                    }

                    ForgotType.USERNAME -> {
                        requireView().findViewById<TextView>(R.id.txtResetMessage).text =
                            getString(R.string.we_sent_you_sms_for_username)
                    }
                }
            }

            ResetType.EMAIL -> {
                requireView().findViewById<TextView>(R.id.txtMessage).text =
                    getString(R.string.you_ve_got_mail)
                when (forgotType) {
                    ForgotType.PASSWORD -> {
                        requireView().findViewById<TextView>(R.id.txtResetMessage).text =
                            getString(R.string.we_sent_you_an_email_to_reset_your_password)
                    }

                    ForgotType.USERNAME -> {
                        requireView().findViewById<TextView>(R.id.txtResetMessage).text =
                            getString(R.string.we_sent_you_an_email_for_username)
                    }
                }
            }
        }
    }


    /**
     * Only btnBackToHome is handled. When the fragment has no activity, the click does nothing,
     * because navigation needs the activity and that activity is finished right after.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnBackToHome -> {
                activity?.let {
                    navigator.openHome(it, true)
                    it.finish()
                }
            }

        }
    }
}
