/*
 * Holds the line's offers and any failure as LiveData; both are public and mutable, so whoever
 * owns the view model sets them.
 */
package com.norrifen.activity.domain.offers.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.domain.offers.model.Offer

/** The offers made to the line. */
class OffersViewModel : ViewModel() {
    val offers = MutableLiveData<ArrayList<Offer>>()
    val failure = MutableLiveData<Failure>()
}
