package com.norrifen.activity

/** Style resources read by the bottom sheets. */
object StyleRes {
    val BottomSheetDialogTheme = R.style.BottomSheetDialogTheme
}
