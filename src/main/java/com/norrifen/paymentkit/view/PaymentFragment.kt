/*
 * Shows the first payment screen, which has a loader image, and always asks the base class to load
 * cards. The loader GIF is shown only when CardInfo allows images. When the base class gets a card
 * response or a failure, hideProgress hides that same image view.
 */
package com.norrifen.paymentkit.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.norrifen.paymentkit.AppResDrawables
import com.norrifen.paymentkit.AppResIds
import com.norrifen.paymentkit.AppResLayouts
import com.norrifen.paymentkit.extensions.ViewVisibilityUtils
import com.norrifen.paymentkit.utils.CardInfo

internal class PaymentFragment : PaymentFlowBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppResLayouts.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If this check fails, the image view keeps whatever its layout defines.
        if (CardInfo.canLoadImage(context)) {
            Glide.with(this)
                .asGif()
                .load(
                    AppResDrawables.loader
                )
                .into(requireView().findViewById<AppCompatImageView>(AppResIds.progressBar))
        }
    }

    /**
     * Always true, so each time the view is created the base class checks saved cards and then
     * opens the next screen.
     */
    override val shouldLoadCards: Boolean
        get() = true

    override fun hideProgress() {
        // requireView throws if this runs after the view is destroyed.
        val progressView =
            requireView().findViewById<AppCompatImageView>(AppResIds.progressBar)
        ViewVisibilityUtils.hide(progressView)
    }

    override fun onReset() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun createInstance(): PaymentFragment {
            return PaymentFragment()
        }
    }
}
