package com.norrifen.activity.features.feedback.view

import android.os.Bundle
import android.view.View
import com.norrifen.activity.core.customviews.FeedbackView
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Sends the thumbs up or down of the fragment's FeedbackView and then shows its thank-you state. */
abstract class BaseFeedbackFragment : BaseFragment() {

    private val viewModel: FeedbackViewModel by viewModel()

    abstract fun getFeedbackView(): FeedbackView

    open fun styleHeader() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        styleHeader()
        val source = arguments?.getString(InitiateFeedbackFragment.getComeFromKey())
        // Rate-us is offered until the user has once opened the store from it.
        getFeedbackView().setRateUsConfig(AppPreferences.getInstance().getBooleanValue("RATE_US_NORRIFEN", true), requireActivity())
        getFeedbackView().setOnFeedbackActionListener(object : FeedbackView.FeedbackActionListener {
            override fun onThumbsUp() = viewModel.send(true, source)
            override fun onThumbsDown() = viewModel.send(false, source)
        })
        viewModel.sent.observe(viewLifecycleOwner) { getFeedbackView().showSuccessState() }
        viewModel.failure.observe(viewLifecycleOwner) { processFailure(it) }
    }
}
