/*
 * Copies a list into a new ArrayList; later changes to one do not affect the other.
 */
package com.norrifen.activity.core.extension

fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)
