/*
 * Fills the special offer screen from the view model's offer LiveData, in Arabic or English. The
 * language is read once, when the view is created. The offer is requested after the observer is
 * attached. Continue opens the dashboard and finishes this activity.
 */
package com.norrifen.activity.features.onboarding.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.onboarding.viewmodel.SpecialOfferViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Shows the special offer a push announced; Continue goes on to the dashboard. */
class SpecialOfferPushNotificationFragment : BaseFragment() {

    private val viewModel: SpecialOfferViewModel by viewModel()
    private val navigator: Navigator by inject()
    private val sessionProvider: SessionProvider by inject()

    override fun getLayoutId() = R.layout.fragment_special_offer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so a language change takes effect only when the view is recreated.
        val arabic = sessionProvider.getLanguage() == Language.AR
        viewModel.offer.observe(viewLifecycleOwner) { offer ->
            view.findViewById<TextView>(R.id.offerTitle).text = if (arabic) offer.specialOfferAr else offer.specialOfferEn
            view.findViewById<TextView>(R.id.offerDescription).text = if (arabic) offer.specialOfferDescAr else offer.specialOfferDescEn
            // The amount, a space, then the currency text in the chosen language.
            view.findViewById<TextView>(R.id.offerAmount).text =
                "${offer.amount} ${if (arabic) offer.currencyTextAr else offer.currencyTextEn}"
        }
        view.findViewById<View>(R.id.continueButton).setOnClickListener {
            navigator.navigateToHome(requireActivity(), false)
            // Finishing the activity removes this screen, so back from the dashboard does not
            // return to the offer.
            requireActivity().finish()
        }
        // Only a non-null offer reaches the observer; failures are posted to a LiveData this
        // screen does not observe.
        viewModel.load()
    }
}
