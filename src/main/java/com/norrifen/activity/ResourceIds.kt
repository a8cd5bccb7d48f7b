package com.norrifen.activity

object ResourceIds {
    val inputErrorBackground = R.drawable.neqaty_input_error
    val inputBackground = R.drawable.shape_eddittext_normal
    val toolbarActionIcon = R.drawable.ic_neqaty_filter
    val rightActionIcon = R.drawable.ic_neqaty_info
}
