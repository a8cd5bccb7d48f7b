/*
 * Builds and drives a search screen: a default list with a support-page entry, an optional block
 * of recent searches and a show-all entry, or a list of search results from SearchViewModel.
 * Catalog, content and support data are loaded through their view models and passed to
 * SearchViewModel as they arrive. Each non-blank text change and each IME search action runs a
 * search. Every emission of results or recents replaces the RecyclerView adapter with a new one.
 * roomJob is created in onViewCreated and cancelled in onDestroy, and coroutineContext reads it,
 * so the scope cannot be used before onViewCreated.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.domain.shop.viewmodel.CatalogViewModel
import com.norrifen.activity.domain.support.viewmodel.SupportViewModel
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchItem
import com.norrifen.activity.features.dashboard.view.dashboard.viewmodel.SearchViewModel
import jp.wasabeef.blurry.Blurry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.koin.android.ext.android.getKoin
import kotlin.coroutines.CoroutineContext

class SearchFragment : BaseFragment(), CoroutineScope {
    val navigator by lazy { getKoin().get<Navigator>() }
    val catalogViewModel: CatalogViewModel by lazy { getKoin().get<CatalogViewModel>() }
    val supportViewModel: SupportViewModel by lazy { getKoin().get<SupportViewModel>() }
    val searchViewModel: SearchViewModel by lazy { getKoin().get<SearchViewModel>() }

    override fun getLayoutId() = R.layout.fragment_app_search

    /**
     * Being lateinit, reading coroutineContext before onViewCreated assigns this throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomJob: Job

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + roomJob

    lateinit var adapter: SearchAdapter

    /**
     * Returns the support entry first, then a header and the recent items when there are any, then
     * the show-all entry, so three recents give six items and none gives two.
     */
    fun buildSearchItems(lstRecent: List<SearchItem>): MutableList<SearchItem> {
        val lstSearch = mutableListOf<SearchItem>()

        val supportPageTitle = resources.getString(R.string.support_page)
        lstSearch.add(
            SearchItem(
                4,
                supportPageTitle,
                R.drawable.ic_headset_search_support,
                "",
                View.OnClickListener {
                    navigator.openSupport(activity!!)
                },
                SearchEntity(isSearchResult = false)
            )
        )

        if (lstRecent.isNotEmpty()) {
            val recentSearchesTitle = resources.getString(R.string.recent_searches)
            lstSearch.add(
                SearchItem(
                    0,
                    recentSearchesTitle,
                    0,
                    "",
                    null,
                    SearchEntity()
                )
            )
            // Sets style on the passed-in items themselves, not on copies. With three recents,
            // index 0 gets 1, index 2 gets 3 and index 1 keeps its own style; a lone recent gets
            // 4.
            lstRecent
                .forEachIndexed { index, searchItem ->
                    if (lstRecent.size == 1) {
                        searchItem.style = 4
                    } else {
                        if (index == 0) {
                            searchItem.style = 1
                        }
                        if (index == lstRecent.size - 1) {
                            searchItem.style = 3
                        }
                    }
                    lstSearch.add(searchItem)
                }
        }

        val showAllTitle = resources.getString(R.string.show_all)
        lstSearch.add(
            SearchItem(
                5,
                showAllTitle,
                0,
                "",
                View.OnClickListener {
                    // Show all searches with a list holding one empty string.
                    searchViewModel.search(arrayListOf(""), context!!)
                },
                SearchEntity()
            )
        )

        return lstSearch
    }

    override fun onDestroy() {
        super.onDestroy()
        roomJob.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roomJob = Job()

        // With no recents yet, this gives two items: support page and show all.
        val lst = buildSearchItems(emptyList())

        adapter = SearchAdapter(activity!!, this, lst)

        // Cancel closes the screen only when the first item is the support-page entry whose entity
        // is not a search result. That is the default list, whose entry buildSearchItems creates
        // with isSearchResult false. Otherwise it clears the query and resets the search.
        view.findViewById<AppCompatTextView>(R.id.tv_cancel_search).setOnClickListener {
            if (adapter.items.isNotEmpty()) {
                if (adapter.items[0].title == getString(R.string.support_page)) {
                    val entity = adapter.items[0].entity
                    // On the default (non-search) list, cancel leaves the screen
                    if (entity != null && !entity.isSearchResult) {
                        activity?.onBackPressed()
                        return@setOnClickListener
                    }
                }
            }
            view.findViewById<EditText>(R.id.txteSearch).text.clear()
            searchViewModel.resetSearch(activity!!)
        }

        // Observers are registered before the loads below are started.
        observe(catalogViewModel.catalogResponse) {
            // A new catalog also resets the search, which may lead to a new recentResponse and a
            // rebuilt default list.
            searchViewModel.setCatalog(catalogViewModel.catalogResponse.value!!)
            searchViewModel.resetSearch(activity!!)
        }

        observe(catalogViewModel.contentList) {
            searchViewModel.setContent(catalogViewModel.contentList.value!!)
        }

        observe(supportViewModel.supportResponse) {
            searchViewModel.setSupport(supportViewModel.supportResponse.value!!)
        }

        catalogViewModel.loadCatalog()
        catalogViewModel.loadContent()
        supportViewModel.loadSupport()

        // Posting waits until the image view is attached and laid out. If SearchActivity holds no
        // bitmap, the background is left as it is.
        view.findViewById<AppCompatImageView>(R.id.iv_search_background).post {
            val bmp = SearchActivity.bitmap
            if (bmp != null) {
                val blurComposer = Blurry.with(context)
                // Sampling factor 3 blurs a downscaled copy of the bitmap.
                blurComposer.sampling(3)
                blurComposer.from(bmp)
                    .into(view.findViewById<AppCompatImageView>(R.id.iv_search_background))
            }
        }

        view.findViewById<EditText>(R.id.txteSearch)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Splits on single spaces, so "red  shoes" becomes "red", "", "shoes".
                        val query =
                            view.findViewById<EditText>(R.id.txteSearch).text.split(" ")
                        searchViewModel.search(query, context!!)
                        return true
                    }
                    return false
                }
            })

        view.findViewById<EditText>(R.id.txteSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Blank text never triggers a search, so clearing the field on cancel runs no query;
            // the cancel handler calls resetSearch itself.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (view.findViewById<EditText>(R.id.txteSearch).text.toString().trim()
                        .isNotEmpty()
                ) {
                    val query = view.findViewById<EditText>(R.id.txteSearch).text.split(" ")
                    searchViewModel.search(query, context!!)
                }
            }
        })
        observe(searchViewModel.searchResults, ::handleSearchresponseReceived)

        // Each recents emission rebuilds the default list and attaches a new adapter.
        observe(searchViewModel.recentResponse) {
            val lst = buildSearchItems(searchViewModel.recentResponse.value!!)

            adapter = SearchAdapter(activity!!, this, lst)

            view.findViewById<RecyclerView>(R.id.rcvSearch).adapter = adapter
        }
    }

    /**
     * The input is a HashSet, so the order of results follows set iteration, not relevance.
     */
    fun handleSearchresponseReceived(lst: HashSet<SearchItem>?) {
        val listResults = ArrayList<SearchItem>(lst!!)
        // isExpanded works as a one-shot flag: it is cleared here, so only the next results list
        // gets the all-features header.
        if (searchViewModel.isExpanded) {
            searchViewModel.isExpanded = false
            // The header goes at index 0 with a view-less button that resets the search back to
            // the default list.
            listResults.add(
                0,
                SearchItem(
                    style = 0,
                    title = getString(R.string.all_features),
                    viewAll = true,
                    textViewAllButton = getString(R.string.view_less),
                    click = View.OnClickListener { searchViewModel.resetSearch(activity!!) })
            )
        }
        adapter = SearchAdapter(activity!!, this, listResults)

        requireView().findViewById<RecyclerView>(R.id.rcvSearch).adapter = adapter
    }

}
