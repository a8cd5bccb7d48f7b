package com.norrifen.activity.features.ecommerce.journey.trackOrder.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.TrackOrderItem

/** The customer's orders, shared by the order-tracking screens of one activity. */
class TrackOrderViewModel : ViewModel() {
    private val orders = MutableLiveData<List<TrackOrderItem>>()
    val orderList: LiveData<List<TrackOrderItem>> = orders

    fun updateOrderList(list: List<TrackOrderItem>) = orders.setValue(list)
}
