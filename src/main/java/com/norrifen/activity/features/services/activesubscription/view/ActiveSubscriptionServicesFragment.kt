/*
 * Shows a customer's active subscription services in a list and lets the user unsubscribe from one
 * after confirming in a bottom sheet. It starts from service and subman lists passed in the
 * arguments: when both are non-empty they are merged at once, otherwise the view model fetches
 * active services, then the subman list, and handleSubmanResponse merges them. View-model
 * responses reach the handlers through observers registered in onViewCreated, and the handlers
 * replace activeServices and push it to the adapter. An unsubscribe re-requests the subman list
 * and shows a success dialog.
 */
package com.norrifen.activity.features.services.activesubscription.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.BottomSheetTwoAction
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.services.activesubscription.viewmodel.ActiveSubscriptionViewModel
import com.norrifen.activity.features.services.internationalroaming.view.ServiceListMapper
import org.koin.androidx.viewmodel.ext.android.viewModel
import response.ActiveSubscriptionServiceResponse
import response.ActiveSubscriptionServiceResponse.ActiveServices
import response.SubmanListResponse
import response.SubmanListResponse.ActiveSubman
import common.Constants

class ActiveSubscriptionServicesFragment: BaseFragment(), ActiveServicesAdapter.Listener {

    private val activeViewModel: ActiveSubscriptionViewModel by viewModel()

    /**
     * Assigned in both branches of onViewCreated; handleSubmanResponse calls submitItems on it, so
     * it must be set before that handler runs.
     */
    private lateinit var adapter: ActiveServicesAdapter

    /**
     * Replaced by handleActiveServiceResponse and passed to attachSubmans before each submitItems
     * call.
     */
    private var activeServices: List<ActiveServices> = emptyList()

    /**
     * Read only for the up-front merge in onViewCreated.
     */
    private var activeSubmans: List<ActiveSubman> = emptyList()

    override fun getLayoutId(): Int = R.layout.fragment_active_subscription_services

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleActiveServiceResponse(data: ActiveSubscriptionServiceResponse?) {
        // A null response or null services list maps to an empty list, which leads to the
        // empty-state branch.
        activeServices = ServiceListMapper.toItems(data?.services?: arrayListOf())
        if (activeServices.isNotEmpty()) {
            // Second step of the fetch chain; a missing customer id falls back to "0" here.
            activeViewModel.fetchSubmanList(
                sessionProvider().msisdn?.number ?: "",
                sessionProvider().userAccount?.customerId?: "0")
        } else {
            // Empty state: the message is shown and the list hidden, and loading ends here because
            // no subman request follows.
            requireView().findViewById<AppCompatTextView>(R.id.txtNoServices).also { textView ->
                textView.setText(getString(R.string.no_active_services))
                textView.visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.listRV).visibility = View.GONE
            hideLoading()
        }
    }

    /**
     * A null response counts as no submans; loading is hidden in both branches, ending the spinner
     * started before the services fetch.
     */
    private fun handleSubmanResponse(data: SubmanListResponse?) {
        val submans = data?.submans ?: arrayListOf()

        if (activeServices.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.txtNoServices).also { textView ->
                textView.setText(getString(R.string.no_active_services))
                textView.show()
            }
            requireView().findViewById<RecyclerView>(R.id.listRV).hide()
        } else {
            // Submans are merged into the current activeServices before the list is handed to the
            // adapter.
            ServiceListMapper.attachSubmans(activeServices, submans)
            adapter.submitItems(activeServices)
        }
        hideLoading()
    }

    /**
     * The response body is not read; re-requesting submans makes handleSubmanResponse merge them
     * into activeServices again and resubmit the list.
     */
    private fun handleUnsubscribeServiceResponse(response: BaseResponse?) {
        activeViewModel.fetchSubmanList(
            sessionProvider().msisdn?.number ?: "",
            sessionProvider().userAccount?.customerId?: "")

        // The success dialog uses the empty_string resource as its title.
        navigator().showInfoDialog(
            requireActivity(),
            getString(R.string.empty_string),
            getString(R.string.unsubscribe_successful),
            Constants.dialogIcon())
    }

    override fun onUnsubscribe(mdmId: String) {
        showUnsubscribeSheet(
            getString(R.string.confirm),
            getString(R.string.unsubscribe_message),
            mdmId)
    }

    /**
     * Built as non-cancelable, so it closes only through the Yes or No button.
     */
    private fun showUnsubscribeSheet(title: String, message: String, mdmId: String) {
        BottomSheetTwoAction.Builder()
            .setTitle(title)
            .setDescription(message)
            .setPrimaryButtonText(getString(R.string.btn_yes))
            .setSecondaryButtonText(getString(R.string.btn_no))
            .setPrimaryListener(object : BottomSheetTwoAction.TwoActionListener {
                override fun onAction(fragment: BottomSheetDialogFragment) {
                    showLoading()
                    activeViewModel.unsubscribe(
                        sessionProvider().msisdn!!.number,
                        sessionProvider().userAccount?.customerId,
                        mdmId,
                        sessionProvider().isPostpaid())
                    // The sheet closes right after the request starts; the result arrives through
                    // the unsubscribeResponse observer.
                    fragment.dismiss()
                }
            })
            .setSecondaryListener(object : BottomSheetTwoAction.TwoActionListener {
                override fun onAction(fragment: BottomSheetDialogFragment) {
                    fragment.dismiss()
                }
            }).build().also {
                it.isCancelable = false
                it.show(requireActivity().supportFragmentManager, "BottomSheetTwoAction")
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before any fetch below, so every response and failure reaches
        // its handler.
        activeViewModel.also {
            observe(it.activeServicesResponse(), ::handleActiveServiceResponse)
            observe(it.submanResponse(), ::handleSubmanResponse)
            observe(it.unsubscribeResponse(), ::handleUnsubscribeServiceResponse)
            failure(it.failure(), ::processFailure)
        }

        // Throws if the arguments are missing or either key is absent; an empty list passes and
        // takes the fetch branch.
        activeServices = arguments?.getParcelableArrayList<ActiveServices>("ACTIVE_SUBS_LIST")!!
        activeSubmans = arguments?.getParcelableArrayList<ActiveSubman>("ACTIVE_SUBMAN_LIST")!!

        // Only when both lists arrive non-empty are submans attached up front; otherwise the
        // services and then their submans are fetched again and merged when the responses arrive.
        if (activeServices.isNotEmpty() && activeSubmans.isNotEmpty()) {
            ServiceListMapper.attachSubmans(activeServices, activeSubmans)
            // Differs from the fetch-branch adapter only in its fifth argument.
            adapter = ActiveServicesAdapter(
                sessionProvider().getLanguage(),
                sessionProvider().userAccount?.phoneNumber?: "",
                activeServices,
                this,
                false,
                false)
        } else {
            // Passed lists are incomplete; request the data again for this customer
            sessionProvider().userAccount?.customerId?.also {
                // Because also returns its non-null receiver, the error message after ?: shows
                // only when customerId is null.
                showLoading()
                activeViewModel.fetchActiveServices(sessionProvider().msisdn?.number ?: "", it)
            }?: showErrorMessage(getString(R.string.error_unable_to_fetch_data_from_server))

            // Built with the possibly empty passed list; the fetched data replaces it later
            // through submitItems.
            adapter = ActiveServicesAdapter(
                sessionProvider().getLanguage(),
                sessionProvider().userAccount?.phoneNumber?: "",
                activeServices,
                this,
                true,
                false)
        }

        view.findViewById<RecyclerView>(R.id.listRV).also {
            it.adapter = adapter
        }

        // Opens the home screen through the navigator.
        view.findViewById<AppCompatTextView>(R.id.txtGoHome).setOnClickListener {
            navigator().openHome(requireActivity())
        }
    }

    /**
     * Item taps are ignored; only the unsubscribe callback acts.
     */
    override fun onItemClick(item: ActiveServices, position: Int) {

    }
}
