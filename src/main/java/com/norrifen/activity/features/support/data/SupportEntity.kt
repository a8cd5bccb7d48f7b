/*
 * Mutable support entry whose fields all default, so it can be built with no arguments.
 */
package com.norrifen.activity.features.support.data

data class SupportEntity(
  var supportType: String? = null,
  var imgIcon: Int = 0,
  var howToType: String? = null,
  var howToCounter: String? = null,
)
