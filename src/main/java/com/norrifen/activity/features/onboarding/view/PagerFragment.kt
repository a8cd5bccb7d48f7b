/*
 * Fills the title and message of one onboarding page from its "pos" argument and the stored
 * language. Arabic strings are used only for Language.AR and English strings for every other
 * language. Each page of the four pages has its own pair of string resources.
 */
package com.norrifen.activity.features.onboarding.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.databinding.FragmentPagerBinding
import org.koin.android.ext.android.inject

class PagerFragment : Fragment() {

    /**
     * Stays null until onCreateView inflates the layout, and the binding getter throws if it is
     * read before then.
     */
    private var _binding: FragmentPagerBinding? = null
    private val binding get() = _binding!!
    private val sessionProvider: SessionProvider by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment returns the root and does not add it to the
        // container itself.
        _binding = FragmentPagerBinding.inflate(inflater, container, false)

        // Pages are numbered from 1.
        val position = arguments!!.getInt("pos", 0) + 1

        // Arguments must be set or the line above throws. A missing "pos" defaults to 0, which
        // becomes page 1.
        val textViewTitle = binding.titleTv
        val textViewMessage = binding.descriptionTv

        if (sessionProvider.getLanguage() == Language.AR) {
            // For example, pos 2 gives position 3 and the page 3 strings. A pos outside 0..3
            // matches no branch, and the layout's own text stays.
            when (position) {
                1 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_1_title_arabic)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_1_message_arabic)
                }
                2 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_2_title_arabic)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_2_message_arabic)
                }
                3 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_3_title_arabic)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_3_message_arabic)
                }
                4 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_4_title_arabic)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_4_message_arabic)
                }
            }
        } else {
            // Mirrors the Arabic branch page for page, using the English resources.
            when (position) {
                1 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_1_title_english)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_1_message_english)
                }
                2 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_2_title_english)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_2_message_english)
                }
                3 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_3_title_english)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_3_message_english)
                }
                4 -> {
                    textViewTitle.text = requireActivity().getText(R.string.on_boarding_pager_4_title_english)
                    textViewMessage.text = requireActivity().getText(R.string.on_boarding_pager_4_message_english)
                }
            }
        }

        return binding.root
    }
}
