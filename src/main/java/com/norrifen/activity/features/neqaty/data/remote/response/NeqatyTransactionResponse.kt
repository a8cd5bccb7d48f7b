package com.norrifen.activity.features.neqaty.data.remote.response

/** transDate is "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; for points that will expire it is the expiry date. */
data class NeqatyTransaction(val transId: String = "", val type: String = "", val points: String = "", val transDate: String = "", val description: String = "")

data class NeqatyTransactionResponse(val balance: Int = 0, val transactionList: List<NeqatyTransaction>? = null)

data class NeqatyItem(val itemId: String = "", val name: String = "", val points: Int = 0, val category: String = "", val amount: String = "")
