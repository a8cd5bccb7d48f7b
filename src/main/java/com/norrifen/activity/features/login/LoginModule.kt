/*
 * Registers the sign-in dependencies with Koin: LoginApi built from the shared Retrofit, a single
 * LoginRepository, and four view models, each given one dependency resolved by type.
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.features.bundles.viewmodel.CustomerInfoViewModel
import com.norrifen.activity.features.forgot.viewmodel.ForgotPasswordViewModel
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.activity.features.login.data.remote.LoginApi
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import com.norrifen.activity.features.registration.viewmodel.RegisterViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val loginModule = module {
    // LoginApi is registered on its own so that LoginRepository(get()) can resolve it.
    single { get<Retrofit>().create(LoginApi::class.java) }
    single { LoginRepository(get()) }
    viewModel { CustomerProfileViewModel(get()) }
    viewModel { CustomerInfoViewModel(get()) }
    viewModel { ForgotPasswordViewModel(get()) }
    viewModel { RegisterViewModel(get()) }
}
