package com.norrifen.activity.features.dashboard.view.dashboard.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchItem
import com.norrifen.activity.features.splash.data.local.SearchDatabase
import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/**
 * Finds catalogue features, content pages and support entries whose names or keywords hold every
 * term typed; a single empty term ("show all") finds every feature and page. A result opens its
 * target URI; a savable feature opened goes to the recent searches kept in the search database.
 */
class SearchViewModel(private val database: SearchDatabase, private val sessionProvider: SessionProvider) : ViewModel() {
    val searchResults = MutableLiveData<HashSet<SearchItem>>()
    val recentResponse = MutableLiveData<List<SearchItem>>()
    var isExpanded = false
    // One thread for the database, so a recent search is saved before the list is read again.
    private val databaseDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private var catalog: List<SearchEntity> = emptyList()
    private var content: List<SearchEntity> = emptyList()
    private var support: HelpSectionResponse? = null

    fun setCatalog(catalog: List<SearchEntity>) { this.catalog = catalog }

    fun setContent(content: List<SearchEntity>) { this.content = content }

    fun setSupport(support: HelpSectionResponse) { this.support = support }

    fun search(terms: List<String>, context: Context) {
        val english = sessionProvider.getLanguage() == Language.EN
        val words = terms.map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        isExpanded = words.isEmpty()
        fun matches(vararg texts: String?) = words.all { word -> texts.any { it?.lowercase()?.contains(word) == true } }
        val results = HashSet<SearchItem>()
        (catalog + content).filter { matches(it.feature, if (english) it.keywordsEn else it.keywordsAr) }
            .forEach { results += SearchItem(2, it.feature, 0, "", View.OnClickListener { v -> open(v.context, it) }, it) }
        if (words.isNotEmpty()) support?.data?.supportList.orEmpty().filter { matches(it.titleEN, it.titleAR) }.forEach {
            val target = (if (english) it.actionDestinationEn else it.actionDestinationAr).orEmpty()
            results += SearchItem(2, (if (english) it.titleEN else it.titleAR).orEmpty(), 0, "",
                View.OnClickListener { v -> open(v.context, SearchEntity(feature = it.key.orEmpty(), targetID = target)) }, SearchEntity())
        }
        searchResults.value = results
    }

    /** Back to the default list: recent searches from the database. */
    fun resetSearch(activity: FragmentActivity) {
        viewModelScope.launch(databaseDispatcher) {
            recentResponse.postValue(database.searchDao().recent(RECENT).map {
                SearchItem(2, it.feature, 0, "", View.OnClickListener { v -> open(v.context, it) }, it)
            })
        }
    }

    private fun open(context: Context, entity: SearchEntity) {
        if (entity.savable) {
            val recent = entity.copy(timeStamp = System.currentTimeMillis())
            viewModelScope.launch(databaseDispatcher) { database.searchDao().saveRecent(recent) }
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entity.targetID)))
    }

    override fun onCleared() = databaseDispatcher.close()

    companion object {
        const val RECENT = 5
    }
}
