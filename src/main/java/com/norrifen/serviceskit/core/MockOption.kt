/*
 * MOCK(type) stores scenarioType on the single shared MOCK constant, so every holder of MOCK sees
 * the latest type.
 */
package com.norrifen.serviceskit.core

import kotlin.reflect.KClass

internal enum class MockOption {
    MOCK,
    AUTO_MOCK,
    NONE;

    var scenarioType: KClass<*>? = null
        private set

    companion object {
        fun MOCK(scenarioType: KClass<*>) = MOCK.apply {
            this.scenarioType = scenarioType
        }
    }
}
