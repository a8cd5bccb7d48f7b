/*
 * Function object that calls the owner producer on every invocation and returns that owner's
 * current ViewModelStore, so the owner is not fetched at construction.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
