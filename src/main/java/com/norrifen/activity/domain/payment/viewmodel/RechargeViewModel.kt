/*
 * Loads one data add-on by id through Retrofit and exposes it, the recharge number and failures as
 * LiveData; the repository's result is folded onto addon or failure.
 */
package com.norrifen.activity.domain.payment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.features.payment.model.DataAddon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

interface RechargeApi {
    @GET("recharge/addon")
    fun addon(@Query("id") id: String): Call<DataAddon>
}

class RechargeRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * Created on the first addon call.
     */
    private val api by lazy { retrofit.create(RechargeApi::class.java) }

    fun addon(id: String) = request(api.addon(id), { it }, DataAddon("", "", 0.0, 0.0, "", ""))
}

/** The line being recharged, and the data add-on being bought. */
class RechargeViewModel(private val repository: RechargeRepository) : ViewModel() {
    val rechargeNumber = MutableLiveData<String>()
    val addon = MutableLiveData<DataAddon>()
    val failure = MutableLiveData<Failure>()

    /**
     * Sets the value directly, so call it on the main thread.
     */
    fun setRechargeNumber(number: String) { rechargeNumber.value = number }

    fun loadAddon(id: String) {
        // Runs on the IO dispatcher, so results go out with postValue; the job ends if the view
        // model is cleared.
        viewModelScope.launch(Dispatchers.IO) { repository.addon(id).fold({ failure.postValue(it) }, { addon.postValue(it) }) }
    }
}
