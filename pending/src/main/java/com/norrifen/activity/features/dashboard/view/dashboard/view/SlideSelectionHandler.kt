package com.norrifen.activity.features.dashboard.view.dashboard.view

import carousel.CarouselSlide
import dashboard.DashBoardFragmentState

internal class SlideSelectionHandler(
    private val state: Any,
    private val fragment: DashBoardFragmentCompose
) : (CarouselSlide) -> Unit {

    private fun handleSlideSelected(slide: CarouselSlide) {
        // Matching by id selects the state's own slide instance. An id missing from the state is
        // ignored, and a state of another type throws on the cast.
        val findSlide = (state as DashBoardFragmentState).slides
            .firstOrNull { it.id == slide.id }
        if (findSlide != null) {
            this.fragment.selectSlide(findSlide)
        }
    }

    override operator fun invoke(p1: CarouselSlide) {
        handleSlideSelected(p1)
    }
}
