package events

/** Posted when the user leaves the fingerprint prompt for the password form. */
object FingerprintCancelEvent
