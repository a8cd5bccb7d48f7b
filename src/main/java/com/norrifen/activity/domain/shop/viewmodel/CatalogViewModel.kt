/*
 * Fetches two search lists, the catalogue and the content pages, each through its own Retrofit
 * endpoint. CatalogueRepository wraps both calls in BaseRepository's request; the view model runs
 * each on the IO dispatcher and folds the result onto its own list LiveData or the shared failure.
 */
package com.norrifen.activity.domain.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

interface CatalogueApi {
    @GET("api/search/catalogue")
    fun catalogue(): Call<List<SearchEntity>>

    @GET("api/search/content")
    fun content(): Call<List<SearchEntity>>
}

class CatalogueRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * The API is created lazily on the first call.
     */
    private val api by lazy { retrofit.create(CatalogueApi::class.java) }

    fun catalogue() = request(api.catalogue(), { it }, emptyList())

    fun content() = request(api.content(), { it }, emptyList())
}

/** The searchable catalogue: the app's features, and content pages. */
class CatalogViewModel(private val repository: CatalogueRepository) : ViewModel() {
    val catalogResponse = MutableLiveData<List<SearchEntity>>()
    val contentList = MutableLiveData<List<SearchEntity>>()
    /**
     * Shared by both loads, so an observer can't tell which one failed; two failures posted close
     * together may reach it as only the last one.
     */
    val failure = MutableLiveData<Failure>()

    fun loadCatalog() {
        viewModelScope.launch(Dispatchers.IO) { repository.catalogue().fold({ failure.postValue(it) }, { catalogResponse.postValue(it) }) }
    }

    fun loadContent() {
        viewModelScope.launch(Dispatchers.IO) { repository.content().fold({ failure.postValue(it) }, { contentList.postValue(it) }) }
    }
}
