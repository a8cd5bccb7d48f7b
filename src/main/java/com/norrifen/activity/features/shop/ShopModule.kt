/*
 * Registers the shop's dependencies with Koin. Repositories and providers are single shared
 * instances, ProductsViewModel is built fresh on each request, and the remaining view models use
 * Koin's viewModel scope. Koin resolves each get() by the constructor parameter's type, so each of
 * those types must be defined somewhere in the Koin graph.
 */
package com.norrifen.activity.features.shop

import com.norrifen.activity.features.common.ShopAdapterProvider
import com.norrifen.activity.features.dashboard.view.dashboard.viewmodel.DashboardViewModel
import com.norrifen.activity.features.eshop.viewmodel.ProductsViewModel
import com.norrifen.activity.features.services.activesubscription.data.ActiveSubscriptionRepository
import com.norrifen.activity.features.services.activesubscription.viewmodel.ActiveSubscriptionViewModel
import com.norrifen.activity.features.shop.data.remote.ShopRepository
import com.norrifen.activity.features.shop.view.UserTypeProvider
import com.norrifen.activity.features.shop.viewmodel.CatalogViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val shopModule = module {
    single { ShopRepository(get()) }
    single { ShopAdapterProvider() }
    single { UserTypeProvider(get()) }
    factory { ProductsViewModel(get()) }
    // androidContext() gives CatalogViewModel the Context that Koin was started with, so Koin must
    // be started with androidContext set.
    viewModel { CatalogViewModel(get(), get(), androidContext()) }
    viewModel { DashboardViewModel(get(), get()) }
    single { ActiveSubscriptionRepository(get()) }
    viewModel { ActiveSubscriptionViewModel(get()) }
}
