/*
 * Lists the log categories; PAYMENT is the only one.
 */
package com.norrifen.utilitykit.common.logging.models

enum class LogCategory { PAYMENT }
