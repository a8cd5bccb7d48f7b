package com.norrifen.activity.features.dashboard.view.dashboard.model

import android.view.View

/**
 * A row of the search list. style: 0 header, 1 first, 2 middle, 3 last, 4 single item, 5 "show all".
 * A header with viewAll carries a button with textViewAllButton.
 */
data class SearchItem(
    var style: Int = 0,
    val title: String = "",
    val icon: Int = 0,
    val subtitle: String = "",
    val click: View.OnClickListener? = null,
    val entity: SearchEntity? = null,
    val viewAll: Boolean = false,
    val textViewAllButton: String = ""
)
