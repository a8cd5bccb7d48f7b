/*
 * Loads shop data on the IO dispatcher and publishes it through LiveData with postValue, because
 * the work runs off the main thread. loadShopSections first fetches the cart count when a cart key
 * is stored, then fetches the sections. loadCatalog fetches only the catalog. Section and catalog
 * failures share one failure LiveData.
 */
package com.norrifen.activity.features.shop.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.features.common.ShopAdapterProvider
import com.norrifen.activity.features.shop.data.ShopSections
import com.norrifen.activity.features.shop.data.remote.ShopRepository
import com.norrifen.activity.features.shop.data.remote.response.CatalogResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The shop's sections (with the cart count for the header) and the product catalog. */
class CatalogViewModel(
    private val repository: ShopRepository,
    private val shopAdapterProvider: ShopAdapterProvider,
    private val context: Context
) : ViewModel() {

    private val shopSections = MutableLiveData<ShopSections>()
    private val catalog = MutableLiveData<CatalogResponse>()
    private val failure = MutableLiveData<Failure>()

    fun getShopSections(): LiveData<ShopSections> = shopSections
    fun getCatalog(): LiveData<CatalogResponse> = catalog
    fun getFailure(): LiveData<Failure> = failure

    fun loadShopSections() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result means no cart is stored, so no count request is made.
            val cartKey = PlatformPreferences.getInstance(context).getString(CART_KEY, null)
            // A failed count is ignored and the provider keeps its previous value. The count is
            // set before the sections are posted, so observers of the sections can read it.
            if (cartKey != null) repository.cartCount(cartKey).fold({}, { shopAdapterProvider.cartCount = it })
            repository.sections().fold({ failure.postValue(it) }, { shopSections.postValue(it) })
        }
    }

    fun loadCatalog() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.catalog().fold({ failure.postValue(it) }, { catalog.postValue(it) })
        }
    }

    companion object {
        const val CART_KEY = "CART_KEY"
    }
}
