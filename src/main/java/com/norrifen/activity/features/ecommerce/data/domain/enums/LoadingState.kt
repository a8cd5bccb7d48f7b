/*
 * Tracks a load's progress as in flight, finished or failed.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class LoadingState{
    LOADING,FINISHED,FAILED
}
