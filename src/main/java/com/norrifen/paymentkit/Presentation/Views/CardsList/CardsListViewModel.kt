/*
 * Holds Compose-observable state for the card list: a fixed list of three cards and the selected
 * card, which starts as the first entry.
 */
package com.norrifen.paymentkit.Presentation.Views.CardsList

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel

import com.norrifen.paymentkit.Presentation.Models.PaymentCard
import com.norrifen.paymentkit.Presentation.Models.PaymentCardType

internal class CardsListViewModel: ViewModel() {
    val cards: SnapshotStateList<PaymentCard> = mutableStateListOf(
        PaymentCard(PaymentCardType.Master, "4565877201445748"),
        PaymentCard(PaymentCardType.Visa, "4565877201445748"),
        PaymentCard(PaymentCardType.New))
    /**
     * Reading cards[0] needs the list to be non-empty at construction; later changes to the list
     * do not update this selection.
     */
    var selectedCard: MutableState<PaymentCard> = mutableStateOf(cards[0])
}
