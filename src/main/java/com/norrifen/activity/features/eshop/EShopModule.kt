/*
 * Registers the e-shop's dependencies with Koin: both repositories are single instances shared by
 * every caller, while each of the five view models is created for the screen that asks for it.
 * Every constructor argument is resolved by type through get().
 */
package com.norrifen.activity.features.eshop

import com.norrifen.activity.features.ecommerce.journey.trackOrder.data.TrackOrderRepository
import com.norrifen.activity.features.ecommerce.journey.trackOrder.view.otpVerify.TrackOrderVerificationViewModel
import com.norrifen.activity.features.ecommerce.journey.trackOrder.viewmodel.TrackOrderViewModel
import com.norrifen.activity.features.eshop.data.EShopRepository
import com.norrifen.activity.features.eshop.fiberConnection.viewmodel.EShopOAuthViewModel
import com.norrifen.activity.features.eshop.fiberConnection.viewmodel.PlanViewModel
import com.norrifen.activity.features.eshop.viewmodel.ProductViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The e-shop's device purchase and the order tracking's code check. */
val eshopModule = module {
    single { EShopRepository(get()) }
    single { TrackOrderRepository(get()) }
    // Takes two repositories, an EShopRepository and a ShopRepository, both resolved from the Koin
    // graph by their types.
    viewModel { ProductViewModel(get(), get()) }
    viewModel { EShopOAuthViewModel(get()) }
    viewModel { PlanViewModel(get()) }
    viewModel { TrackOrderViewModel() }
    viewModel { TrackOrderVerificationViewModel(get()) }
}
