/*
 * Shows the feedback form inside a ToolbarActivity host. newInstance stores the origin string in
 * the fragment arguments, and onViewCreated reads it back to decide whether to change the toolbar
 * title. getFeedbackView and styleHeader look up views in the inflated layout, so they only work
 * while the fragment's view exists.
 */
package com.norrifen.activity.features.feedback.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.norrifen.activity.R
import com.norrifen.activity.common.view.ViewUtils
import com.norrifen.activity.core.customviews.FeedbackView
import com.norrifen.activity.core.platform.ToolbarActivity
import com.norrifen.activity.domain.feedback.model.source.ScreenSourceKeys

class InitiateFeedbackFragment : BaseFeedbackFragment() {

    private var source: String? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are null when the fragment is created without newInstance. Then source is null
        // and neither branch below acts.
        source = arguments?.getString(getComeFromKey())
        // Only "Support" retitles the toolbar. The cast throws ClassCastException if the host
        // activity is not a ToolbarActivity.
        if (source == "Support") {
            (activity as ToolbarActivity).setToolbarTitle(getString(R.string.feedback))
        } else {
            if (source == ScreenSourceKeys.getScreenKey()) {
                // Nothing to do for this source
            }
        }
    }
    override fun getFeedbackView(): FeedbackView {
        // requireView throws IllegalStateException before onCreateView or after onDestroyView.
        return requireView().findViewById<FeedbackView>(R.id.feedbackView)
    }

    override fun styleHeader() {
        // The base styling runs first, and then the shared header style is applied on top of it.
        super.styleHeader()
        val title = requireView().findViewById<AppCompatTextView>(R.id.txtHeader)
        ViewUtils.applyHeaderStyle(title)
    }


    override fun getLayoutId(): Int = R.layout.fragment_initiate_feedback

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * InitiateFeedbackActivity uses this same key for its intent extra, so the activity and
         * the fragment read and write one value.
         */
        private val comeFromKey: String = "comeFrom"
        fun getComeFromKey(): String {
            return comeFromKey
        }

         /**
          * A null comeFrom is stored as a null string, which onViewCreated reads back as null.
          */
         fun newInstance(comeFrom:String?) =
            InitiateFeedbackFragment().apply {
                 arguments = Bundle().apply {
                     putString(getComeFromKey(),comeFrom)
                }
            }
    }
}
