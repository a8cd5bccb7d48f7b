/*
 * Shows a full-screen, centered waiting state for a payment: a loading button at the top, a 40 dp
 * gap, then the caller's message followed by a separate ellipsis. The caller can change the
 * message and pass a modifier, which applies to the outer Box before it fills the screen.
 */
package com.norrifen.paymentkit.Presentation.Views.OtpView.Widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.norrifen.paymentkit.Presentation.Views.SharedWidgets.ButtonWithLoading

@Composable
internal fun PaymentLoading(
    modifier: Modifier = Modifier,
    loadingText: String = "Processing Payment"
) {
    // Both Text calls share this style, so the ellipsis matches the message in size and weight.
    val textStyle = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Called with empty text, disabled and loading, so only its loading state shows.
            ButtonWithLoading(
                text = "",
                isButtonEnabled = false,
                isLoading = true
            )

            Spacer(modifier = Modifier.height(40.dp))

            // Holds the message within 80% of the width; the 7 dp start padding shifts the
            // centered group slightly right.
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(start = 7.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = loadingText,
                    modifier = Modifier,
                    textAlign = TextAlign.Center,
                    style = textStyle
                )

                // A separate Text, so the ellipsis stays beside the message instead of wrapping
                // with it.
                Text(
                    text = " ...",
                    style = textStyle
                )
            }
        }
    }
}
