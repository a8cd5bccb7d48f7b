package com.norrifen.paymentkit.util

/**
 * Codes of errors that may come from the server.
 */
enum class ErrorCode {
    /**
     * Declaration order is not numeric, so an ordinal does not follow the code number.
     */
    MBE_000,
    MBE_300,
    MBE_301,
    MBE_308,
    MBE_444,
    MBE_445,
    MBE_446,
    MBE_452,
    MBE_453,
    MBE_102,
    MBE_330,
    MBE_318,
    MBE_366,
    MBE_374,
    MBE_323,
    MBE_347,
    MBE_508,
    MBE_511,
    MBE_514,
    MBE_515,
    MBE_516,
    MBE_519,
    NC_101
}
