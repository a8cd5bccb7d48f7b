package common

import com.norrifen.activity.R

/** Icons the dialogs and result screens show. */
object Constants {
    fun dialogIcon() = R.drawable.ic_dialog_success
    fun defaultValue() = 0
}
