/*
 * Maps a carousel slide the user selected back to the matching slide in the dashboard state, then
 * asks the fragment to select that state slide.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import carousel.CarouselSlide
import dashboard.DashBoardFragmentState

internal class SlideSelectionHandler(
    private val state: Any,
    private val fragment: DashBoardFragmentCompose
) : (CarouselSlide) -> Unit {

    private fun handleSlideSelected(slide: CarouselSlide) {
        // Matched by id against the state captured at construction; a state that is not a
        // DashBoardFragmentState throws ClassCastException, and if ids repeat the first match
        // wins.
        val stateSlide = (state as DashBoardFragmentState).slides
            .firstOrNull { it.id == slide.id }
        // A slide id absent from the state is ignored without any error.
        if (stateSlide != null) {
            fragment.selectSlide(stateSlide)
        }
    }

    override operator fun invoke(slide: CarouselSlide) {
        handleSlideSelected(slide)
    }
}
