/*
 * Maps the server's string codes to enums and fixes tab indexes for bundle types. The fromValue
 * lookups match the exact stored string, so an unknown or differently cased code gives null
 * instead of throwing.
 */
package com.norrifen.activity.features.shop.data

enum class ShopSectionType(private val value: String) {
    BANNERS("BANNERS"),
    PHONE_ACCESSORIES("PHONE_ACCESSORIES"),
    INTERNATIONAL_BUNDLES("INTERNATIONAL_BUNDLES"),
    VOICE_INTERNET("VOICE_INTERNET"),
    /**
     * The constant's name differs from its wire value "DIGITAL_SERVICES", so parse with fromValue
     * and write with getValue, never with name or valueOf.
     */
    DIGITAL_SERVICES_SECTION("DIGITAL_SERVICES");

    fun getValue() = value

    companion object {
        fun fromValue(value: String) = values().firstOrNull { it.value == value }
    }
}

enum class ShopItemTag(private val value: String) {
    STARZ_PLAY("STARZ_PLAY");

    fun getValue() = value
}

enum class ItemActionType(val value: String) {
    LINK("LINK"), BROWSER_LINK("BROWSER_LINK"), SERVICE("SERVICE");

    companion object {
        fun fromValue(value: String?) = values().firstOrNull { it.value == value }
    }
}

enum class ServiceType(val value: String) {
    PREPAID("PREPAID"), POSTPAID("POSTPAID"), VOICE("VOICE"), DATA("DATA"),
    VOICE_AND_INTERNET("VOICE_AND_INTERNET"), ROAMING("ROAMING"), STREAMING_TV("STREAMING_TV"),
    STREAMING_MUSIC("STREAMING_MUSIC"), GAMING("GAMING"), CLOUD_STORAGE("CLOUD_STORAGE"),
    MOBILE_SECURITY("MOBILE_SECURITY"), E_LEARNING("E_LEARNING"), E_NEWS("E_NEWS"),
    /**
     * STARZ_PLAY_ACTION's wire value is STARZ_PLAY, the same string as ShopItemTag.STARZ_PLAY.
     */
    VOICE_ACTIVATION("VOICE_ACTIVATION"), DIGITAL_SERVICES("DIGITAL_SERVICES"), STARZ_PLAY_ACTION("STARZ_PLAY");

    companion object {
        fun fromValue(value: String) = values().firstOrNull { it.value == value }
    }
}

/**
 * Declaration order matters: NewShopAdapter takes the first five for voice-internet chips and the
 * last two for international chips.
 */
enum class BundleType {
    PREPAID_BUNDLES, INTERNET_BUNDLES, LOCAL_MINUTES, SMS_BUNDLE, SOCIAL_MEDIA, INTERNATIONAL_MINUTES, TRAVEL_BUNDLES
}

enum class BundleCategory { INTERNATIONAL, VOICE_AND_INTERNET }

/** A bundle tab's place among the add-on tabs, with and without the prepaid add-ons tab. */
enum class AddonPosition(val withAddons: Int, val withoutAddons: Int) {
    PREPAID_BUNDLES_POSITION(0, 0),
    /**
     * Without the add-ons tab the later tabs move back by one, so LOCAL_MINUTES_POSITION is tab 2
     * with add-ons and tab 1 without.
     */
    INTERNET_BUNDLES_POSITION(1, 0),
    LOCAL_MINUTES_POSITION(2, 1),
    SMS_BUNDLE_POSITION(3, 2),
    SOCIAL_MEDIA_POSITION(4, 3),
    INTERNATIONAL_MINUTES_POSITION(0, 0),
    TRAVEL_BUNDLES_POSITION(1, 1)
}

enum class ShopUserState {
    NON_LOGGED_IN, LOGGED_IN_NO_LINE, LOGGED_IN_PREPAID, LOGGED_IN_POSTPAID, LOGGED_IN_POSTPAID_NO_BILLS
}
