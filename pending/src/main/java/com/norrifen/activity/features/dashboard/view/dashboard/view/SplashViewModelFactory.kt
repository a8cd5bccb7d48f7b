/*
 * Wraps Koin's factory lookup for SplashViewModel in a no-argument function. Each call runs the
 * lookup again with the qualifier, parameters and scope stored at construction.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.norrifen.activity.features.splash.viewmodel.SplashViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Supplies the ViewModelProvider.Factory for SplashViewModel. The owner is resolved only when
 * invoke runs, not at construction.
 */
class SplashViewModelFactory(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
    private val scope: Scope
) : () -> ViewModelProvider.Factory {

    /**
     * Koin marks getViewModelFactory as internal API; this opt-in stays inside invoke and does not
     * spread to callers.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModelProvider.Factory {
        // The owner comes from ownerProducer at this point, so a producer that cannot supply one
        // yet fails here; the fifth argument is passed as null.
        return getViewModelFactory(ownerProducer(), SplashViewModel::class, qualifier, parameters, null, scope)
    }
}
