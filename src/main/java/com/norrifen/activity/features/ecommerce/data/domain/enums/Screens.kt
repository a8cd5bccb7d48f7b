/*
 * Identifies each step of the ecommerce flows by a string id. The steps cover number and SIM
 * choices, eligibility and OTP checks, delivery, payment, FTTH setup and a visitor-specific
 * series. Ids mix casing styles and some contain punctuation, so compare them exactly as written.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class Screens(val id: String) {
    DEFAULT(""),
    CAPTURE_NUMBER_SIM_SWAP("CaptureSimSwapNumber"),
    NUMBER_OPTION("NumberOption"),
    CHOOSE_NUMBER("ChooseNumber"),
    SIM_OPTION("SimOption"),
    TCC_ELIGIBILITY_CHECK("TCCEligibilityCheck"),
    UNPAID_BILLS("UnpaidBills"),
    SECURITY_DEPOSIT("SecurityDeposit"),
    /**
     * The comma and the ampersand sit inside one string, so this is a single screen id, not a list
     * of ids.
     */
    E50_DUPLICATE_CHECK("E50Check,Installedbase&CustomerDetails"),
    NORRIFEN_OTP_LINE("NorrifenOTPLine"),
    NORRIFEN_OTP("OTPVerification"),
    DELIVERY_DETAILS("DeliveryDetails"),
    PAYMENT_METHOD_AND_TERMS_CONDITIONS("paymentMethodAndTermsConditions"),
    ABSHER_VERIFICATION_AND_TCC_REGISTRATION("AbsherVerification&TCCRegistration"),
    FAMILY_PLAN_CHECK("familyPlanCheck"),
    CURRENT_OPERATOR("CurrentOperator"),
    CURRENT_NUMBER("CurrentNumber"),
    FTTH_DELIVERY_DETAILS("FTTHServiceability"),
    FTTH_ID_VERIFICATION("idVerification"),
    FTTH_PERSONAL_DETAILS("personalDetails"),
    FTTH_APPOINTMENT_DETAILS("appointmentDetails"),
    FTTH_FLOW_RULE_DETAILS("FTTHFlowRuleDetails"),
    FTTH_ODB_DETAILS("ODBDetails"),
    MNP_OTP_VERIFICATION("MNPOTPVerification"),
    SIM_SWAP_OTP_VERIFICATION("SIMSwapOTPVerification"),
    VISITOR_NUMBER_OPTION("VisitorNumberOption"),
    VISITOR_CHOOSE_NUMBER("VisitorChooseNumber"),
    VISITOR_SIM_DETAILS("VisitorSIMDetails"),
    VISITOR_SIM_OPTIONS("VisitorSIMOptions"),
    VISITOR_CUSTOMER_DATA("VisitorCustomerData"),
    VISITOR_PAYMENT("VisitorPayment"),
    VISITOR_ABSHER_VERIFICATION_AND_TCC_REGISTRATION("VisitorAbsherVerificationAndTCCRegistration"),
    /**
     * Kept apart from the visitor and plain Absher entries, with its own id.
     */
    UNIFIED_ABSHER_VERFICATION_TCC_REGISTRATION("UnifiedAbsherVerification&TCCRegistration")
}
