/*
 * Registers with Koin one shared PaymentRepository and a PaymentViewModel per owner, each get()
 * filling its constructor argument from the graph.
 */
package com.norrifen.paymentkit

import com.norrifen.paymentkit.data.remote.PaymentRepository
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val paymentModule = module {
    single { PaymentRepository(get()) }
    viewModel { PaymentViewModel(get()) }
}
