/*
 * Koin definitions for account sync: one shared repository, a new use case per injection, and a
 * scoped view model.
 */
package com.norrifen.activity.features.account

import com.norrifen.activity.features.account.data.AccountRepository
import com.norrifen.activity.modules.accountsync.presentation.AccountSyncUseCase
import com.norrifen.activity.modules.synclines.presentation.SyncLinesViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val accountModule = module {
    // Both arguments are resolved by type from Koin.
    single { AccountRepository(get(), get()) }
    factory { AccountSyncUseCase(get()) }
    viewModel { SyncLinesViewModel(get()) }
}
