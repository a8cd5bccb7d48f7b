/*
 * Line types whose type strings each match the constant's name.
 */
package com.norrifen.paymentkit.util

/**
 * Types of lines
 */
enum class LineType(val type: String) {
    PREPAID("PREPAID"),
    POSTPAID("POSTPAID"),
    UNKNOWN("UNKNOWN"),
    DATA("DATA"),
    ALL("ALL");
}
