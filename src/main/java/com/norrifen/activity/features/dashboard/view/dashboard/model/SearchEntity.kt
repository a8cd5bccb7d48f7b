package com.norrifen.activity.features.dashboard.view.dashboard.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A searchable feature of the catalogue (table SearchableCatalogueItem); timeStamp is when it was
 * last opened from search, 0 if never. targetID is the URI the feature opens.
 */
@Entity(tableName = "SearchableCatalogueItem")
data class SearchEntity(
    @PrimaryKey @ColumnInfo(name = "Feature") @SerializedName("Feature") var feature: String = "",
    @ColumnInfo(name = "LoginLevel") @SerializedName("LoginLevel") var loginLevel: String = "",
    @ColumnInfo(name = "LineType") @SerializedName("LineType") var lineType: String = "",
    @ColumnInfo(name = "PackageType") @SerializedName("PackageType") var packageType: String = "",
    @ColumnInfo(name = "MustHaveActiveLine") @SerializedName("MustHaveActiveLine") var mustHaveActiveLine: String = "",
    var keywordsEn: String = "",
    var keywordsAr: String = "",
    var targetID: String = "",
    var timeStamp: Long = 0,
    var savable: Boolean = false,
    @Ignore var isSearchResult: Boolean = true
)
