package com.norrifen.activity.core.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.norrifen.activity.core.exception.Failure

/** Calls body with each value the live data takes while this owner is active. */
fun <T : Any> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) =
    liveData.observe(this, Observer { it?.let(body) })

/** The same for an owner named in the call. */
@JvmName("observeWithOwner")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T?) -> Unit) =
    liveData.observe(owner, Observer(body))

fun observeFailure(owner: LifecycleOwner, liveData: LiveData<Failure>, body: (Failure?) -> Unit) =
    liveData.observe(owner, Observer(body))

fun LifecycleOwner.failure(liveData: LiveData<Failure>, body: (Failure?) -> Unit) =
    liveData.observe(this, Observer(body))
