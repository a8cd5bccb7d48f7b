/*
 * Koin wiring for search. It declares one Room database file named search.db, one catalogue
 * repository and one network support repository shared across the graph, and a view model per
 * owner for catalogue, support and search.
 */
package com.norrifen.activity.features.dashboard.view.dashboard

import androidx.room.Room
import com.norrifen.activity.domain.shop.viewmodel.CatalogViewModel
import com.norrifen.activity.domain.shop.viewmodel.CatalogueRepository
import com.norrifen.activity.domain.support.viewmodel.SupportViewModel
import com.norrifen.activity.features.dashboard.view.dashboard.viewmodel.SearchViewModel
import com.norrifen.activity.features.splash.data.local.SearchDatabase
import com.norrifen.activity.features.support.data.SupportRepository
import com.norrifen.activity.features.support.data.remote.SupportService
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val searchModule = module {
    // Declared single, so every get() for SearchDatabase shares this one built instance.
    single { Room.databaseBuilder(androidContext(), SearchDatabase::class.java, "search.db").build() }
    single { CatalogueRepository(get()) }
    single<SupportRepository> { SupportRepository.Network(get(), SupportService(get())) }
    viewModel { CatalogViewModel(get()) }
    viewModel { SupportViewModel(get()) }
    // Takes the search database and a SessionProvider from the Koin graph, matching
    // SearchViewModel's constructor order.
    viewModel { SearchViewModel(get(), get()) }
}
