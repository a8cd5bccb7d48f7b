/*
 * An open supertype for response models; it declares no members.
 */
package com.norrifen.activity.core.platform

open class BaseResponse
