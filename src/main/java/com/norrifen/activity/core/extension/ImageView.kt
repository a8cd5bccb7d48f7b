/*
 * Loads images into an ImageView with Glide, showing the placeholder while loading and again if
 * the load fails.
 */
package com.norrifen.activity.core.extension

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

fun ImageView.loadImage(url: String, placeholder: Int) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

/** Loads an image whose server asks for headers (e.g. Authorization). */
fun ImageView.loadImageWithHeaders(url: String, placeholder: Int, headers: HashMap<String, String>) {
    // Each map entry becomes a header sent with the GlideUrl request.
    val glideUrl = GlideUrl(url, LazyHeaders.Builder().apply { headers.forEach { (k, v) -> addHeader(k, v) } }.build())
    Glide.with(this).load(glideUrl).placeholder(placeholder).error(placeholder).into(this)
}
