/*
 * Koin wiring for usage: one network repository shared across the graph, and a UsageViewModel per
 * owner given that repository and a SessionProvider.
 */
package com.norrifen.activity.features.dashboard.view.usage

import com.norrifen.activity.features.dashboard.view.usage.data.UsageRepository
import com.norrifen.activity.features.dashboard.view.usage.viewmodel.UsageViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val usageModule = module {
    single<UsageRepository> { UsageRepository.Network(get()) }
    viewModel { UsageViewModel(get(), get()) }
}
