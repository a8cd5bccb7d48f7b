/*
 * Shows one loyalty item and redeems it on a button press. The id and points from the arguments
 * are shown until loadItem delivers the item, which then supplies the name and points. A
 * marketplace item opens the marketplace username step instead of redeeming here. Redeem results
 * and failures are written into one result text.
 */
package com.norrifen.activity.features.neqaty.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.neqaty.viewmodel.NeqatySouqViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Redeems an item's points; a marketplace item goes on to the marketplace username. */
class RedeemFragment : BaseFragment() {

    private val viewModel: NeqatySouqViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_redeem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes an empty string and is still sent to loadItem.
        val itemId = requireArguments().getString(ITEM_ID).orEmpty()
        val itemText = view.findViewById<TextView>(R.id.redeemItemText)
        val result = view.findViewById<TextView>(R.id.redeemResultText)
        itemText.text = getString(R.string.redeem_item, itemId, requireArguments().getString(POINTS))
        observe(viewModel.item) { item -> item?.let { itemText.text = getString(R.string.redeem_item, it.name, it.points.toString()) } }
        // Shows the balance from the redeem response.
        observe(viewModel.redeemed) { result.text = getString(R.string.redeem_done, it?.balance.toString()) }
        // The view model has one failure stream for all its calls, so a failed item load also
        // lands in this text: a server error's message, or the failure's class name otherwise.
        observe(viewModel.failure) { result.text = (it as? Failure.ServerError)?.errorMessage ?: it?.javaClass?.simpleName }
        view.findViewById<View>(R.id.redeemButton).setOnClickListener {
            val item = viewModel.item.value
            // While the item has not loaded, item is null, so the click redeems by the argument id
            // directly.
            if (item?.category == SOUQ) {
                parentFragmentManager.beginTransaction().replace(R.id.toolbarFragmentContainer,
                    NeqatySouqUserNameFragment.newInstance(item.category, item.itemId, item.points.toString(), item.amount))
                    .addToBackStack(null).commit()
            } else viewModel.redeem(itemId)
        }
        // Requested after the observers are attached.
        viewModel.loadItem(itemId)
    }

    companion object {
        /**
         * The item id is stored under the key "transactionId".
         */
        private const val ITEM_ID = "transactionId"
        private const val POINTS = "points"
        const val SOUQ = "SOUQ"

        fun newInstance(transactionId: String, points: String) = RedeemFragment().apply {
            arguments = Bundle().apply { putString(ITEM_ID, transactionId); putString(POINTS, points) }
        }
    }
}
