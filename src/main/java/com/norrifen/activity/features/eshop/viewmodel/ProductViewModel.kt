/*
 * Loads three things on the IO dispatcher: a product's variations and the device for a category,
 * both from EShopRepository, and the cart's item count from ShopRepository. Each success is posted
 * to its own LiveData and every error to the shared failure. Each call starts a new coroutine in
 * viewModelScope, so repeated calls can overlap and the one that finishes last decides the posted
 * value.
 */
package com.norrifen.activity.features.eshop.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.features.eshop.data.DeviceResponse
import com.norrifen.activity.features.eshop.data.EShopRepository
import com.norrifen.activity.features.eshop.data.remote.response.VariationResponse
import com.norrifen.activity.features.shop.data.remote.ShopRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One product's variations, and the device the e-shop host opens. */
class ProductViewModel(private val repository: EShopRepository, private val shopRepository: ShopRepository) : ViewModel() {
    val productVariationsData = MutableLiveData<List<VariationResponse>>()
    val deviceData = MutableLiveData<DeviceResponse>()
    val cartCount = MutableLiveData<Int>()
    val failure = MutableLiveData<Failure>()

    fun getProductVariations(productId: String, language: Language, perPage: Int) = viewModelScope.launch(Dispatchers.IO) {
        // The language is sent as its name in lowercase, so a name EN is sent as en.
        repository.variations(productId, language.name.lowercase(), perPage).fold({ failure.postValue(it) }, { productVariationsData.postValue(it) })
    }

    fun getDevice(category: String) = viewModelScope.launch(Dispatchers.IO) {
        repository.device(category).fold({ failure.postValue(it) }, { deviceData.postValue(it) })
    }

    fun getCartCount(cartKey: String) = viewModelScope.launch(Dispatchers.IO) {
        // The cart key comes from the caller unchanged. EShopBuyDeviceActivity passes "" when no
        // CART_KEY is saved.
        shopRepository.cartCount(cartKey).fold({ failure.postValue(it) }, { cartCount.postValue(it) })
    }
}
