/*
 * Helpers to set a view's visibility and to observe LiveData tied to a lifecycle owner.
 */
package com.norrifen.paymentkit.extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.norrifen.activity.core.exception.Failure

object ViewVisibilityUtils {
    fun show(view: View) { view.visibility = View.VISIBLE }
    /**
     * GONE frees the view's layout space; INVISIBLE below keeps it.
     */
    fun hide(view: View) { view.visibility = View.GONE }
    fun makeInvisible(view: View) { view.visibility = View.INVISIBLE }
}

object ObserverUtils {
    /**
     * The observer stops receiving values once the owner is destroyed.
     */
    fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T?) -> Unit) = liveData.observe(owner, Observer(body))
    fun observeFailure(owner: LifecycleOwner, liveData: LiveData<Failure>, body: (Failure?) -> Unit) = liveData.observe(owner, Observer(body))
}
