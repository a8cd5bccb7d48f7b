/*
 * Koin wiring for recharge: one RechargeRepository, a RechargeViewModel using it, and an
 * OffersViewModel with no dependencies.
 */
package com.norrifen.activity.features.payment

import com.norrifen.activity.domain.offers.viewmodel.OffersViewModel
import com.norrifen.activity.domain.payment.viewmodel.RechargeRepository
import com.norrifen.activity.domain.payment.viewmodel.RechargeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val rechargeModule = module {
    single { RechargeRepository(get()) }
    viewModel { RechargeViewModel(get()) }
    viewModel { OffersViewModel() }
}
