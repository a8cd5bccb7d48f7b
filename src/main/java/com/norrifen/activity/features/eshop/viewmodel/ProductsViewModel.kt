/*
 * Loads a page of products from ShopRepository on the IO dispatcher. The result and any Failure
 * are exposed only as read-only LiveData through the two getters. Each call to loadProducts starts
 * a new request, and whichever request finishes last sets the list.
 */
package com.norrifen.activity.features.eshop.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.features.eshop.data.Product
import com.norrifen.activity.features.shop.data.remote.ShopRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The e-shop's product list (the featured ones, for the shop). */
class ProductsViewModel(private val repository: ShopRepository) : ViewModel() {

    private val products = MutableLiveData<ArrayList<Product>>()
    private val failure = MutableLiveData<Failure>()

    fun getProductsList(): LiveData<ArrayList<Product>> = products
    fun getFailure(): LiveData<Failure> = failure

    /**
     * pageSize and isFeatured are passed straight to the repository.
     */
    fun loadProducts(pageSize: Int, isFeatured: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.products(pageSize, isFeatured).fold({ failure.postValue(it) }, { products.postValue(it) })
        }
    }
}
