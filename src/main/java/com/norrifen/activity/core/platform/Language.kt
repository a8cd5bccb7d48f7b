/*
 * The stored language's name is lowercased and sent as Accept-Language.
 */
package com.norrifen.activity.core.platform

enum class Language { AR, EN }
