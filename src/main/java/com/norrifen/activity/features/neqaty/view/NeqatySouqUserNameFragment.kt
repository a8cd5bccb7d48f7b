/*
 * Collects a username, asks the view model to send a PIN, and on success opens PIN verification
 * with that username and the redemption values handed to this screen. newInstance stores four
 * strings in the arguments, and onViewCreated reads them back under the same keys. onViewCreated
 * also registers the PIN and failure observers and ties the confirm button's enabled state to the
 * text. Confirm calls sendPin and shows loading, and the PIN observer then hides loading and
 * navigates only on a true result.
 */
package com.norrifen.activity.features.neqaty.view

import android.os.Bundle
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseBindingFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.databinding.FragmentSouqUsernameBinding
import com.norrifen.activity.features.common.view.NeqatyInputField
import com.norrifen.activity.features.neqaty.viewmodel.NeqatySouqViewModel
import org.koin.android.ext.android.inject

class NeqatySouqUserNameFragment : BaseBindingFragment<FragmentSouqUsernameBinding>(FragmentSouqUsernameBinding::inflate), View.OnClickListener {
	private var categoryId: String? = null
	private var itemCode: String? = null
	private var redeemedPoints: String? = null
	private var redeemedAmount: String? = null

	private val viewModel: NeqatySouqViewModel by inject()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Each key must match the one written in newInstance exactly, including the casing of
		// "categoryID"; a missing key leaves the field null, and the null is passed on to
		// navigation.
		categoryId = arguments?.getString("categoryID")
		itemCode = arguments?.getString("itemCode")
		redeemedAmount = arguments?.getString("redeemedAmount")
		redeemedPoints = arguments?.getString("redeemedPoints")
		// Registered before the click listeners, so a PIN result arriving after confirm is always
		// handled here.
		observe(viewModel.pinLiveData) { isPinSent -> handleSendPinResponseReceived(isPinSent) }
		failure(viewModel.failure) { processFailure(it) }
		// Empty input disables confirm and shows the error. Non-empty input re-enables the button
		// and restores the normal background; the field hides the message itself.
		binding.username.setTextChangeListener(object : NeqatyInputField.TextChangeListener {
			override fun onTextChanged(value: String) {
				if (value.isEmpty()) {
					binding.confirmButton.isEnabled = false
					binding.username.setValidationError(getString(R.string.emptyUsernameError))
					binding.username.setBackground(R.drawable.neqaty_input_error)
				} else {
					binding.confirmButton.isEnabled = true
					binding.username.setBackground(R.drawable.shape_eddittext_normal)
				}
			}
		})
		binding.confirmButton.setOnClickListener(this)
		binding.cancelButton.setOnClickListener(this)
	}

	private fun handleSendPinResponseReceived(response: Boolean?) {
		// Loading is hidden for every result, so a false or null response leaves the user on this
		// screen with the spinner gone and no navigation.
		hideLoading()
		if (response == true) {
			// The sub-service code depends on the UI language
			val subService = if (sessionProvider().getLanguage() == Language.EN) "11121" else "11120"
			// The "9" and the sub-service passed here repeat the values sendPin received in
			// onClick; they have to stay the same in both places.
			navigator.openNeqatyPinVerification(requireContext(), categoryId, itemCode, binding.username.text, null,
					null, null, null, "9", subService, redeemedPoints, redeemedAmount)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			ViewIds.confirmButton -> {
				// The sub-service is chosen by the same language rule as on success, so EN gives
				// "11121" and any other language gives "11120"; a null msisdn passes a null
				// number.
				viewModel.sendPin(sessionProvider().userId, sessionProvider().msisdn?.number, "9", if (sessionProvider().getLanguage() == Language.EN) "11121" else "11120")
				showLoading()
			}
			// When the fragment is detached, context is null and the tap does nothing.
			ViewIds.cancelButton -> context?.let { navigator.openNeqatyDashboard(it) }
		}
	}

	companion object {

		/**
		 * The arguments Bundle is the only way these values reach onViewCreated.
		 */
		fun newInstance(categoryId: String?, itemCode: String?, redeemedPoints: String?, redeemedAmount: String?): NeqatySouqUserNameFragment {
			val fragment = NeqatySouqUserNameFragment()
			val args = Bundle()
			args.putString("categoryID", categoryId)
			args.putString("itemCode", itemCode)
			args.putString("redeemedPoints", redeemedPoints)
			args.putString("redeemedAmount", redeemedAmount)
			fragment.arguments = args
			return fragment
		}

	}
}
