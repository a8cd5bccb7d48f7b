/*
 * Closed set of screens, each a singleton object, so a when over them can be exhaustive.
 */
package com.norrifen.paymentkit.Presentation.Views

sealed class Screen {
    object SavedCardsScreen : Screen()
    object OtpWebViewScreen : Screen()
    object PaymentFormScreen : Screen()
}
