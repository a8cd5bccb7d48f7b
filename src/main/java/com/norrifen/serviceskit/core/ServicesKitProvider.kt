/*
 * A content provider whose only job is to record the app's files directory. When the system
 * creates it, onCreate saves context.filesDir in the companion's appFilesDir. query, insert and
 * getType return null, and update and delete return zero.
 */
package com.norrifen.serviceskit.core

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.File

class ServicesKitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        appFilesDir = context?.filesDir
        return true
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * This is null until onCreate has run, and stays null if the context was null. It can be
         * set only from this class.
         */
        var appFilesDir: File? = null
            private set
    }
}
