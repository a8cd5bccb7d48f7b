package com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response

/** The lines of the customer that owns a number, that number first. */
class RetrieveCustomerInfoResponce(val listOfMSISDN: List<CustomerMsisdn?>? = null) {
    class CustomerMsisdn(val msisdn: String? = null, val customerType: String? = null, val lineType: String? = null) {
        /** A line that takes SMS lets its owner choose how reset instructions come; a data line gets them by e-mail. */
        fun requiresAlternativeReset() = lineType != "DATA"
    }
}
