package com.norrifen.paymentkit.Presentation.Views

sealed class Screen {
    /**
     * These objects are nested under Screen without extending it.
     */
    object SavedCardsScreen
    object OtpWebViewScreen
    object PaymentFormScreen
}
