/*
 * Enumerates the two service kinds, voice and data, with no other values.
 */
package com.norrifen.activity.features.bundles.model

enum class Channel { VOICE, DATA }
