/*
 * Maps each in-app deep-link path to a screen entry and decides whether the current session may
 * open it. Each entry carries its path, whether login is needed, and the line type and package
 * category it serves. findByLink turns an incoming path into an entry, falling back to UNKOWN, and
 * isEligible then checks that entry against the SessionProvider's authorization and session line
 * info. isEligible runs the line-type test before the category test, and on login entries only a
 * passed type test leads on to isLineCategoryMatched.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.data

import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.providers.SessionProvider.Authorization.NON_LOGGED_IN
import com.norrifen.activity.core.providers.SessionProvider.Authorization.NON_NORRIFEN
import com.norrifen.paymentkit.util.LinePackageCategory
import com.norrifen.paymentkit.util.LineType

/**
 * link is compared with == in findByLink, so it must match the incoming path exactly, case
 * included. isLoginRequired picks which branch of isEligible applies. lineType is tested by
 * isLineTypeMatched on both branches, while linePackageCategory is only read on the login branch,
 * so on non-login entries it has no effect.
 */
enum class DeepLink(
    val link: String,
    val isLoginRequired: Boolean,
    val lineType: LineType,
    val linePackageCategory: LinePackageCategory
) {

    //region non-login screens
    MOBILE_PLANS_PREPAID(
        link = "/MobilePlansPrepaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    MOBILE_PLANS_POSTPAID(
        link = "/MobilePlansPostpaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    MOBILE_PLANS_RAAQI(
        link = "/MobilePlansRaaqi",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    DATA_PLANS_PREPAID(
        link = "/DataPlansPrepaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    DATA_PLANS_POSTPAID(
        link = "/DataPlansPostpaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    FTTH_PLANS_PREPAID(
        link = "/FTTHPlansPrepaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    FTTH_PLANS_POSTPAID(
        link = "/FTTHPlansPostpaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    BRING_YOUR_NUMBER_PLANS_PREPAID(
        link = "/BringYourNumberPlansPrepaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    BRING_YOUR_NUMBER_PLANS_POSTPAID(
        link = "/BringYourNumberPlansPostpaid",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    RECHARGE(
        link = "/Recharge",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    BILL_PAYMENT(
        link = "/BillPayment",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    INTERNATIONAL_MINUTES(
        link = "/InternationalMinutes",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    TRAVEL_BUNDLES(
        link = "/TravelBundles",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    HYBRID_BUNDLES(
        link = "/HybridBundles",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    /**
     * PREPAID_BUNDLES and LOCAL_MINUTES are the only non-login entries with a line type other than
     * ALL. A guest still gets both. A session whose authorization is neither NON_LOGGED_IN nor
     * NON_NORRIFEN does not get them when its line type is POSTPAID or UNKNOWN, because
     * isLineTypeMatched returns false for a PREPAID entry in those cases.
     */
    PREPAID_BUNDLES(
        link = "/PrepaidBundles",
        isLoginRequired = false,
        lineType = LineType.PREPAID,
        linePackageCategory = LinePackageCategory.ALL
    ),
    INTERNET_BUNDLES(
        link = "/InternetBundles",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    LOCAL_MINUTES(
        link = "/LocalMinutes",
        isLoginRequired = false,
        lineType = LineType.PREPAID ,
        linePackageCategory = LinePackageCategory.ALL
    ),
    SOCIAL_MEDIA(
        link = "/SocialMedia",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    GAMING_BUNDLES(
        link = "/GamingBundles",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    SMS_BUNDLES(
        link = "/SMSBundles",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    GOOGLE_PLAY_BILLING(
        link = "/GooglePlay",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    OSN(
        link = "/OSN",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    ANGHAMI(
        link = "/Anghami",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    STARZ_PLAY(
        link = "/StarzPlay",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    RANAN(
        link = "/Ranan",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    RAHATI(
        link = "/Rahati",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    PHONE_SEE_ALL_PAGE(
        link = "/Phones",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    ACCESSORIES_SEE_ALL_PAGE(
        link = "/Accessories",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    //endregion

    //region login screens
    ACTIVE_SUBSCRIPTION(
        link = "/ActiveSubscription",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    /**
     * Worked case: a logged-in session with line type POSTPAID and category CONNECT passes the
     * type test. It then fails isLineCategoryMatched, because neither side is ALL and GSM differs
     * from CONNECT. With category GSM or ALL it passes. A PREPAID session is refused before its
     * category is read.
     */
    CHANGE_PACKAGE(
        link = "/ChangePackage",
        isLoginRequired = true,
        lineType = LineType.POSTPAID,
        linePackageCategory = LinePackageCategory.GSM
    ),
    /**
     * Because this entry's category is ALL, any logged-in session with a POSTPAID or ALL line type
     * passes, whatever its own category, UNKNOWN included.
     */
    VIEW_BILLS(
        link = "/ViewBills",
        isLoginRequired = true,
        lineType = LineType.POSTPAID,
        linePackageCategory = LinePackageCategory.ALL
    ),
    CREDIT_LIMIT(
        link = "/CreditLimit",
        isLoginRequired = true,
        lineType = LineType.POSTPAID,
        linePackageCategory = LinePackageCategory.GSM
    ),
    GRACE_SERVICE(
        link = "/GraceService",
        isLoginRequired = true,
        lineType = LineType.POSTPAID,
        linePackageCategory = LinePackageCategory.ALL
    ),
    /**
     * The category ALL declared here is never read, because isLineCategoryMatched special-cases
     * this entry. Only a session category of GSM or CONNECT lets it open.
     */
    PAY_AS_YOU_GO_INTERNET(
        link = "/PAYG",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    DELETE_NUMBER_FROM_OTHER_ACCOUNTS(
        link = "/DeleteNumber",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    INTERNATIONAL_CALLING_SERVICE(
        link = "/IntCalling",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    ROAMING_SERVICE(
        link = "/Roaming",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    CALL_ME_BACK(
        link = "/CallMeBack",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    CREDIT_TRANSFER(
        link = "/CreditTransfer",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    /**
     * On prepaid entries, a session whose own line type is ALL also passes the type test. That
     * session still needs category GSM or ALL to pass the category test.
     */
    REQUEST_CREDIT(
        link = "/RequestCredit",
        isLoginRequired = true,
        lineType = LineType.PREPAID,
        linePackageCategory = LinePackageCategory.GSM
    ),
    EMERGENCY_CREDIT(
        link = "/EmergencyCredit",
        isLoginRequired = true,
        lineType = LineType.PREPAID,
        linePackageCategory = LinePackageCategory.GSM
    ),
    DEVICE_INFO(
        link = "/DeviceInfo",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    REPLACE_YOUR_SIM(
        link = "/ReplaceYourSIM",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    /**
     * findByLink returns this entry only for exactly "/NORRIFEN_LINK". A path with different
     * casing resolves to UNKOWN.
     */
    NORRIFEN_LINK(
        link = "/NORRIFEN_LINK",
        isLoginRequired = true,
        lineType = LineType.PREPAID,
        linePackageCategory = LinePackageCategory.GSM
    ),
    NEQATY_HISTORY(
        link = "/NeqatyHistory",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    NEQATY_REDEEM(
        link = "/NeqatyRedeem",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    NEQATY_PARTNERS(
        link = "/NeqatyPartners",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.GSM
    ),
    MANAGE_LINE(
        link = "/ManageLine",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    SIGN_OUT_FROM_OTHER_DEVICES(
        link = "/SignOut",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    MY_INFORMATION(
        link = "/MyInformation",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    CARDS(
        link = "/Cards",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    SHARE_LINE(
        link = "/ShareLine",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    PUSH_NOTIFICATION_SETTINGS(
        link = "/PushNotification",
        isLoginRequired = true,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    //endregion

    //region more
    HOW_TO(
        link = "/HowTo",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    USSD_SHORT_CODES(
        link = "/USSDShortCodes",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    SMS_COMMAND_LIST(
        link = "/SMSCommands",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    CONTACTS_US(
        link = "/ContactUs",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    FEEDBACK(
        link = "/Feedback",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    STORE_LOCATOR(
        link = "/StoreLocator",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    COMPLAINT_MANAGEMENT(
        link = "/ComplaintsManagement",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    //endregion

    //region others
    INSTANT_PAYMENT(
        link = "/pay",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    /**
     * Like INSTANT_PAYMENT above, this path is lower-case. findByLink compares case-sensitively,
     * so "/Ecommerce-pay" would give UNKOWN.
     */
    ECOMMERCE_TEST_PAYMENT(
        link = "/ecommerce-pay",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    ECOMMERCE_PAYMENT(
        link = "/OnlinePayment",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    //endregion

    UNKOWN(
        link = "",
        isLoginRequired = false,
        lineType = LineType.ALL,
        linePackageCategory = LinePackageCategory.ALL
    ),
    /**
     * UNKOWN, just above, is findByLink's fallback. It is non-login with LineType.ALL, so it
     * passes isEligible for every session: guests through the first condition, everyone else
     * through isLineTypeMatched.
     */
    ;

    companion object {
        /**
         * Scans values() in declaration order and returns the first entry whose link equals the
         * argument. With no match it returns UNKOWN instead of null. If two entries shared a link,
         * the later one could never be returned. Example: "/Roaming" gives ROAMING_SERVICE, while
         * "/roaming" gives UNKOWN.
         */
        fun findByLink(link: String): DeepLink {
            return values().let {
                it.find {
                    it.link == link
                } ?: UNKOWN
            }
        }
    }

    /**
     * Decides whether the current session may open this entry. Entries that do not need login are
     * always open to NON_LOGGED_IN and NON_NORRIFEN users, whatever their line. Login entries are
     * never open to NON_LOGGED_IN and NON_NORRIFEN users.
     */
    fun isEligible(sessionProvider: SessionProvider): Boolean {
        val authorization = sessionProvider.authorization
        // With no session line info, the line type becomes UNKNOWN. Then only entries with
        // LineType.ALL pass isLineTypeMatched.
        val lineType = sessionProvider.sessionLineInfo?.lineType ?: LineType.UNKNOWN

        // isLoginRequired splits the rules. Non-login entries are open by default and filter
        // logged-in users only by line type. Login entries need both the line type and the
        // category to match.
        return if (!isLoginRequired) {
            when {
                authorization == NON_LOGGED_IN || authorization == NON_NORRIFEN -> true
                // Reached only for other authorizations. For them the entry's line type must fit
                // the session's, and the category is not checked on this branch. Example: for a
                // POSTPAID line, RECHARGE (ALL) passes and PREPAID_BUNDLES fails.
                isLineTypeMatched(lineType) -> true
                else -> false
            }
        }
        else {
            when {
                // This is checked before the line type, so a guest or a NON_NORRIFEN user is
                // refused even for entries with LineType.ALL.
                authorization == NON_LOGGED_IN || authorization == NON_NORRIFEN -> false
                // The category test runs only after the type test has passed, so a mismatched type
                // returns false without reading the session's category.
                isLineTypeMatched(lineType) -> {
                    isLineCategoryMatched(sessionProvider)
                }
                else -> false
            }
        }
    }

    /**
     * Compares the entry's lineType with the session's. A session type of ALL fits both PREPAID
     * and POSTPAID entries. An entry of ALL fits any session type, UNKNOWN included.
     */
    private fun isLineTypeMatched(lineType: LineType): Boolean {
        return when (this.lineType) {
            LineType.ALL -> true
            LineType.POSTPAID -> {
                lineType == LineType.POSTPAID || lineType == LineType.ALL
            }
            LineType.PREPAID -> {
                lineType == LineType.PREPAID || lineType == LineType.ALL
            }
            else -> {
                // Any other line type on the entry, such as UNKNOWN, makes the entry unreachable
                // through isLineTypeMatched.
                false
            }
        }
    }

    /**
     * Only reached for login-required entries that have already passed isLineTypeMatched. A null line info
     * gives UNKNOWN. In that case only entries whose own category is ALL match, and
     * PAY_AS_YOU_GO_INTERNET never does.
     */
    private fun isLineCategoryMatched(sessionProvider: SessionProvider): Boolean {
        val lineCategory = sessionProvider.sessionLineInfo?.linePackageCategory ?:
        LinePackageCategory.UNKNOWN

        // PAY_AS_YOU_GO_INTERNET is checked by its own rule here. Every other entry uses the
        // general match in the else branch.
        return when (this) {
            PAY_AS_YOU_GO_INTERNET -> {
                // A session category of ALL does not pass here, unlike in the else branch, because
                // only GSM and CONNECT are accepted.
                lineCategory == LinePackageCategory.GSM || lineCategory == LinePackageCategory.CONNECT
            }
            else -> {
                // There are three ways to pass: the entry accepts any category, the session's
                // category is ALL, or the two are equal. Example: ROAMING_SERVICE (GSM) gives
                // false for a CONNECT session and true for a session with category ALL.
                linePackageCategory == LinePackageCategory.ALL ||
                        lineCategory == LinePackageCategory.ALL ||
                        lineCategory == linePackageCategory
            }
        }
    }
}
