/*
 * Koin wiring for the special offer: one repository built from the network handler and Retrofit,
 * and a view model using it.
 */
package com.norrifen.activity.features.onboarding

import com.norrifen.activity.features.onboarding.data.SpecialOfferRepository
import com.norrifen.activity.features.onboarding.viewmodel.SpecialOfferViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val onboardingModule = module {
    single { SpecialOfferRepository(get(), get()) }
    viewModel { SpecialOfferViewModel(get()) }
}
