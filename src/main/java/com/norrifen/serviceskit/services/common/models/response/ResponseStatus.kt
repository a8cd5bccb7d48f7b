/*
 * Holds a backend answer's status block, with its sourceCode.
 */
package com.norrifen.serviceskit.services.common.models.response

class ResponseStatus(val sourceCode: String)
