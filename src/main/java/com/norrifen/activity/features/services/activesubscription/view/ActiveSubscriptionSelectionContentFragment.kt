/*
 * Shows the user's active subscription content in a list, or an empty-state message when there is
 * none. Content is fetched on every resume, and the view model's responses come back through the
 * handlers registered in onViewCreated. When the adapter reports an unsubscribe tap, a yes/no
 * bottom sheet asks for confirmation; yes starts the unsubscribe call. A successful unsubscribe
 * fetches the list again and opens a success screen. Views are looked up through a per-view cache
 * that is cleared when the view is destroyed.
 */
package com.norrifen.activity.features.services.activesubscription.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.customviews.BottomSheetTwoAction
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.services.activesubscription.data.remote.response.ActiveSubscriptionContentResponse
import com.norrifen.activity.features.services.activesubscription.viewmodel.ActiveSubscriptionViewModel
import common.Constants
import org.koin.androidx.viewmodel.ext.android.viewModel

class ActiveSubscriptionSelectionContentFragment : BaseFragment(), ActiveSubscriptionContentAdapter.UnsubscribeListener {

    private val viewModel: ActiveSubscriptionViewModel by viewModel()

    override fun getLayoutId(): Int = R.layout.fragment_active_subscription_services

    private lateinit var adapter: ActiveSubscriptionContentAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observe(viewModel.activeContentResponse(), ::handleActiveContentResponse)

        observe(viewModel.unsubscribeResponse(), ::handleUnsubscribeContentResponse)

        failure(viewModel.failure(), ::processFailure)

        // The adapter starts with an empty list and gets its rows later from
        // handleActiveContentResponse; passing this makes the fragment receive
        // onUnsubscribeClicked.
        adapter = ActiveSubscriptionContentAdapter(
            requireActivity(),
            sessionProvider().getLanguage(),
            mutableListOf(),
            this
        )

        (findViewById(ViewIds.rvActiveContents) as RecyclerView).adapter = adapter

        (findViewById(ViewIds.tvBack) as AppCompatTextView).setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun handleActiveContentResponse(response: ActiveSubscriptionContentResponse?) {
        // A null response throws here. An empty list shows the message and hides the list, and a
        // non-empty one does the reverse and replaces the adapter's items.
        if (response!!.contents().isEmpty()) {
            (findViewById(ViewIds.tvNoActiveContents) as AppCompatTextView).text =
                getString(R.string.no_active_contents)
            (findViewById(ViewIds.tvNoActiveContents) as AppCompatTextView).visibility = View.VISIBLE
            (findViewById(ViewIds.rvActiveContents) as RecyclerView).visibility = View.GONE
        } else {
            (findViewById(ViewIds.tvNoActiveContents) as AppCompatTextView).visibility = View.GONE
            (findViewById(ViewIds.rvActiveContents) as RecyclerView).visibility = View.VISIBLE
            adapter.updateItems(response.contents())
        }

        // Ends the loading started in onResume or in the confirmation action, whichever branch
        // ran.
        hideLoading()
    }

    private fun handleUnsubscribeContentResponse(response: BaseResponse?) {
        // Fetches again so the list reflects the removal; unlike onResume this needs msisdn,
        // userAccount and customerId to be non-null, or it throws.
        viewModel.fetchActiveContents(sessionProvider().msisdn!!.number, sessionProvider().userAccount!!.customerId!!)

        navigator().showSuccessScreen(
            requireActivity(),
            getString(R.string.empty_string),
            getString(R.string.unsubscribe_successful),
            Constants.defaultValue()
        )
    }

    private fun onBackClicked(view: View) {
        navigator().navigateBack(requireActivity())
    }

    private fun showConfirmationSheet(title: String, message: String, productId: String) {
        val bottomSheet: BottomSheetTwoAction = BottomSheetTwoAction
            .Builder()
            .setTitle(title)
            .setDescription(message)
            .setPrimaryButtonText(getString(R.string.btn_yes))
            .setSecondaryButtonText(getString(R.string.btn_no))
            .setPrimaryListener(object : BottomSheetTwoAction.TwoActionListener {
                // The primary (yes) button starts loading, and the loading is cleared when a
                // content response arrives.
                override fun onAction(sheet: BottomSheetDialogFragment) {
                    showLoading()

                    // productId is the value captured from onUnsubscribeClicked. customerId and
                    // lineType may be passed as null.
                    viewModel.unsubscribeContent(
                        sessionProvider().msisdn!!.number,
                        sessionProvider().userAccount?.customerId,
                        productId,
                        sessionProvider().sessionLineInfo?.lineType
                    )
                    sheet.dismiss()
                }
            })
            .setSecondaryListener(object : BottomSheetTwoAction.TwoActionListener {
                override fun onAction(sheet: BottomSheetDialogFragment) {
                    sheet.dismiss()
                }
            })
            .build()

        // Non-cancelable, so the sheet only closes through one of its two buttons, both of which
        // dismiss it.
        bottomSheet.isCancelable = false
        bottomSheet.show(
            requireActivity().supportFragmentManager,
            "BottomSheetTwoAction"
        )
    }

    override fun onUnsubscribeClicked(productId: String) {
        showConfirmationSheet(
            getString(R.string.confirm),
            getString(R.string.unsubscribe_message),
            productId
        )
    }

    override fun onResume() {
        super.onResume()

        showLoading()

        // Runs on every resume, including the return from the success screen. Missing identifiers
        // fall back to empty strings instead of throwing.
        viewModel.fetchActiveContents(
            sessionProvider().msisdn?.number ?: "",
            sessionProvider().userAccount?.customerId ?: "",
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops views from the destroyed hierarchy so a recreated view is looked up afresh.
        clearCachedViews()
    }

    // Views found once are kept until the view is destroyed
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Checks the cache first, then the fragment's current view. A null result, such as before the
     * view exists, is not cached, so a later call tries the lookup again.
     */
    fun findViewById(id: Int): View? {
        return viewCache[id]
            ?: (view?.findViewById<View>(id)
                ?.also { viewCache[id] = it })
    }

    fun clearCachedViews() {
        viewCache.clear()
    }
}
