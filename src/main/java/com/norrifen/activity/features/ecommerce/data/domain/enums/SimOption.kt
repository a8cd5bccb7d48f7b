/*
 * Lists the physical SIM and eSIM options and parses a string into one, ignoring case.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class SimOption(val value: String){
    SIM("SIM"),ESIM("eSIM");

    companion object {
        /**
         * Unmatched text, including an empty string, returns null.
         */
        fun getSimOptionFromString(simOption: String): SimOption? {
            return when {
                simOption.equals(SIM.value,true) -> SIM
                simOption.equals(ESIM.value,true) -> ESIM
                else -> null
            }
        }
    }
}
