/*
 * Koin wiring for the loyalty feature: one shared NeqatyRepository built from the Retrofit
 * instance, and a NeqatySouqViewModel given that repository and the session provider.
 */
package com.norrifen.activity.features.neqaty

import com.norrifen.activity.features.neqaty.data.remote.NeqatyRepository
import com.norrifen.activity.features.neqaty.viewmodel.NeqatySouqViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val neqatyModule = module {
    single { NeqatyRepository(get()) }
    viewModel { NeqatySouqViewModel(get(), get()) }
}
